package q0;

/** Stand-in for a minified androidx RecyclerView internal (not served): an adapter update op; b is its position. */
public class c0_2 {
    public int b;
}
