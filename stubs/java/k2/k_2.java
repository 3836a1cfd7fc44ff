package k2;

import java.util.concurrent.Callable;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the task that records one crash; it completes at once. */
public class k_2 implements Callable<w1.n_2> {
    public final m_2 controller;
    public final long timestamp;
    public final Throwable error;
    public final Thread thread;
    public final Object settings;

    public k_2(m_2 controller, long timestamp, Throwable error, Thread thread, Object settings) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.error = error;
        this.thread = thread;
        this.settings = settings;
    }

    @Override
    public w1.n_2 call() {
        return d1.g_2.r(null);
    }
}
