package e4;

import java.nio.charset.Charset;

/** Stand-in for the minified OkHttp MediaType: "type/subtype" and an optional charset. */
public final class s_2 {
    public static final K3.g_2 d = new K3.g_2();

    public final String full;
    public final String b;
    public final String c;
    public final String charset;

    public s_2(String full, String type, String subtype, String charset) {
        this.full = full;
        b = type;
        c = subtype;
        this.charset = charset;
    }

    /** The charset the media type names, or null when it names none or an unknown one. */
    public static Charset a(s_2 mediaType) {
        if (mediaType.charset == null) {
            return null;
        }
        try {
            return Charset.forName(mediaType.charset);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return full;
    }
}
