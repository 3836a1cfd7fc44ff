package androidx.recyclerview.widget;

import java.util.ArrayDeque;

/** Stand-in for RecyclerView's ViewInfoStore.InfoRecord (not served): the pre/post layout record of a holder (flag 4 pre, 8 post) and its pool. */
public class InfoRecord {
    public static final Pool d = new Pool();

    public int a;
    public RecyclerView.ItemAnimator.ItemHolderInfo b;
    public RecyclerView.ItemAnimator.ItemHolderInfo c;

    public static InfoRecord a() {
        InfoRecord record = d.take();
        return record != null ? record : new InfoRecord();
    }

    /** Released records, reused by a(). */
    public static class Pool {
        private final ArrayDeque<InfoRecord> free = new ArrayDeque<InfoRecord>();

        public synchronized void c(InfoRecord record) {
            // Pushes a record already in the pool without complaint, where the library's
            // SimplePool throws IllegalStateException.
            if (free.size() < 20) {
                free.push(record);
            }
        }

        synchronized InfoRecord take() {
            return free.poll();
        }
    }
}
