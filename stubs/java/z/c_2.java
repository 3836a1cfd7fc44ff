package z;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the minified path strategy of androidx FileProvider (not served): the provider's
 * authority and its named roots.
 */
public final class c_2 {
    public final String a;
    public final HashMap b = new HashMap();

    public c_2(String authority) {
        a = authority;
    }

    /** Whether path lies at or under root. */
    public static boolean a(String path, String root) {
        String r = root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        return path.equals(r) || path.startsWith(r + "/");
    }
}
