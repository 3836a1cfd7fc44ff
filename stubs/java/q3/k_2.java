package q3;

/** Stand-in for the minified Kotlin Unit: the one "no value" result. */
public final class k_2 {
    public static final k_2 a = new k_2();

    private k_2() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
