package K3;

/** Stand-in for the minified Kotlin string helpers: trim. */
public final class h_2 {
    private h_2() {
    }

    public static CharSequence Q(String s) {
        return s.trim();
    }
}
