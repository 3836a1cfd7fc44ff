package J;

import java.util.WeakHashMap;

/** Stand-in for a minified androidx ViewCompat internal (not served): the view tag map. */
public final class M_2 {
    public static final WeakHashMap a = new WeakHashMap();

    private M_2() {
    }
}
