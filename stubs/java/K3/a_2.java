package K3;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Stand-in for the minified Kotlin Charsets: the UTF-8 fallback. */
public final class a_2 {
    public static final Charset a = StandardCharsets.UTF_8;

    private a_2() {
    }
}
