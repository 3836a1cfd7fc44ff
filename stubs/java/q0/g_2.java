package q0;

/** Stand-in for a minified androidx RecyclerView internal (not served): a pending move of a holder. */
public class g_2 {
    public W a;
}
