package C4;

/** Stand-in for a minified androidx RecyclerView item-animator holder info (not served): the item bounds. */
public class e {
    public int a;
    public int b;
    public int c;
    public int d;
}
