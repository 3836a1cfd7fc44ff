package q0;

import java.util.ArrayDeque;

/** Stand-in for a minified androidx RecyclerView internal (not served): the pre/post layout record of a holder (flag 4 pre, 8 post) and its pool. */
public class g0_2 {
    public static final Pool d = new Pool();

    public int a;
    public C4.e b;
    public C4.e c;

    public static g0_2 a() {
        g0_2 record = d.take();
        return record != null ? record : new g0_2();
    }

    /** Released records, reused by a(). */
    public static class Pool {
        private final ArrayDeque<g0_2> free = new ArrayDeque<g0_2>();

        public synchronized void c(g0_2 record) {
            if (free.size() < 20) {
                free.push(record);
            }
        }

        synchronized g0_2 take() {
            return free.poll();
        }
    }
}
