package e4;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Stand-in for the minified OkHttp RequestBody factory: a text body. */
public final class C_2 {
    private C_2() {
    }

    public static D_2 b(String text, s_2 contentType) {
        Charset cs = contentType == null ? null : s_2.a(contentType);
        return new D_2(contentType, text.getBytes(cs == null ? StandardCharsets.UTF_8 : cs));
    }
}
