package C2;

/** Stand-in for the Play services status-to-exception mapper (not served): keeps its mode. */
public final class f {
    public final int a;

    public f(int mode) {
        a = mode;
    }
}
