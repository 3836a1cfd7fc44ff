package n2;

/** Stand-in for minified library checks: HTTP header names and values, and a no-op thread check. */
public final class u0_2 {
    private u0_2() {
    }

    public static void o(String name) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int k = 0; k < name.length(); k++) {
            char ch = name.charAt(k);
            if (ch <= ' ' || ch >= 127) {
                throw new IllegalArgumentException("Unexpected char " + (int) ch + " at " + k + " in header name: " + name);
            }
        }
    }

    public static void p(String value, String name) {
        for (int k = 0; k < value.length(); k++) {
            char ch = value.charAt(k);
            if (ch != '\t' && (ch < ' ' || ch >= 127)) {
                throw new IllegalArgumentException("Unexpected char " + (int) ch + " at " + k + " in " + name + " value");
            }
        }
    }

    /** The crash handler's thread check: any thread may report, so there is nothing to check. */
    public static void t() {
    }
}
