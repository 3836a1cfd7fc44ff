package e4;

import okio.Buffer;
import okio.BufferedSource;

/** Stand-in for the minified OkHttp ResponseBody: its media type and a source over its bytes. */
public final class H_2 {
    private final s_2 contentType;
    private final byte[] bytes;

    public H_2(s_2 contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public s_2 t() {
        return contentType;
    }

    public BufferedSource u() {
        return new Buffer().write(bytes);
    }
}
