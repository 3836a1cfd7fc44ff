package androidx.recyclerview.widget;

/** Stand-in for RecyclerView's ViewBoundsCheck.BoundFlags (not served): the view-bounds check. b, c are the parent start and end, d, e the child start and end, a the flags: each 4-bit group asks for a relation (1 greater, 2 equal, 4 less) of child start or end to parent start or end. */
public class BoundFlags {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;

    private static int compare(int x, int y) {
        return x > y ? 1 : x == y ? 2 : 4;
    }

    public boolean a() {
        if ((a & 0x7) != 0 && (a & compare(d, b)) == 0) {
            return false;
        }
        if ((a & 0x70) != 0 && (a & (compare(d, c) << 4)) == 0) {
            return false;
        }
        if ((a & 0x700) != 0 && (a & (compare(e, b) << 8)) == 0) {
            return false;
        }
        return (a & 0x7000) == 0 || (a & (compare(e, c) << 12)) != 0;
    }
}
