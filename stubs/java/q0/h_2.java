package q0;

import java.util.ArrayList;

/** Stand-in for a minified androidx RecyclerView internal (not served): the default item animator: durations and its pending and running lists. */
public class h_2 extends E {
    public long d = 120L;
    public long e = 250L;
    public long f = 250L;
    public final ArrayList h = new ArrayList();
    public final ArrayList i = new ArrayList();
    public final ArrayList j = new ArrayList();
    public final ArrayList k = new ArrayList();
    public final ArrayList l = new ArrayList();
    public final ArrayList m = new ArrayList();
    public final ArrayList n = new ArrayList();
    public final ArrayList q = new ArrayList();
}
