package e4;

/** Stand-in for the minified OkHttp RequestBody: its media type and bytes. */
public class D_2 {
    public final s_2 contentType;
    public final byte[] content;

    public D_2(s_2 contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static D_2 create(byte[] content, s_2 contentType) {
        return new D_2(contentType, content);
    }
}
