package l2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the serial worker: its executor, lock and the tail task of its chain. */
public class b_2 {
    public final ExecutorService b = Executors.newSingleThreadExecutor();
    public final Object c = new Object();
    public w1.n_2 d = d1.g_2.r(null);
}
