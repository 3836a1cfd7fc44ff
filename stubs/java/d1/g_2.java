package d1;

import w1.n_2;

/** Stand-in for the Play services Tasks factory (not served): already-completed tasks. */
public final class g_2 {
    private g_2() {
    }

    public static <T> n_2<T> r(T result) {
        return new n_2<T>(result, null);
    }

    public static <T> n_2<T> q(Exception failure) {
        return new n_2<T>(null, failure);
    }
}
