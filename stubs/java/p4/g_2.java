package p4;

/** Stand-in for the minified Kotlin addSuppressed helper. */
public final class g_2 {
    private g_2() {
    }

    public static void a(Throwable primary, Throwable suppressed) {
        if (primary != suppressed) {
            primary.addSuppressed(suppressed);
        }
    }
}
