package q0;

/** Stand-in for a minified androidx RecyclerView internal (not served): a pending change of a holder. */
public class f {
    public W a;
}
