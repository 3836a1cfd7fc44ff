package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's record of a launched request (minified name, not served): the
 * fragment that asked and its request code.
 */
public final class H_2 {
    public final String b;
    public final int c;

    public H_2(String who, int requestCode) {
        b = who;
        c = requestCode;
    }
}
