package r3;

import java.util.Collection;

/** Stand-in for the minified Kotlin collection helper addAll(Iterable). */
public final class i_2 {
    private i_2() {
    }

    public static boolean H(Iterable from, Collection to) {
        boolean changed = false;
        for (Object o : from) {
            changed |= to.add(o);
        }
        return changed;
    }
}
