package q0;

/** Stand-in for a minified androidx RecyclerView internal (not served): the item animator base. */
public class E {
}
