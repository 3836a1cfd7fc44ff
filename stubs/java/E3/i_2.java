package E3;

/** Stand-in for the minified Kotlin Intrinsics: the null check on a non-null parameter. */
public final class i_2 {
    private i_2() {
    }

    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
