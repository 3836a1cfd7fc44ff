package n;

/** Stand-in for a minified androidx collection internal (not served): the deleted-slot marker. */
public final class h_2 {
    public static final Object a = new Object();

    private h_2() {
    }
}
