package n;

import java.util.Arrays;

/** Stand-in for a minified androidx LongSparseArray (not served): values by slot; a slot set to h_2.a is deleted, and b says some are. */
public class g_2 {
    public Object[] d = new Object[10];
    public boolean b;
    private int size;

    public void add(Object value) {
        if (size == d.length) {
            d = Arrays.copyOf(d, size * 2);
        }
        d[size++] = value;
    }

    /** The number of live values; deleted slots are dropped first. */
    public int e() {
        if (b) {
            int live = 0;
            for (int k = 0; k < size; k++) {
                if (d[k] != h_2.a) {
                    d[live++] = d[k];
                }
            }
            Arrays.fill(d, live, size, null);
            size = live;
            b = false;
        }
        return size;
    }

    public Object f(int index) {
        e();
        return d[index];
    }
}
