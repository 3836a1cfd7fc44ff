package app.adapter;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

/** Stand-in for the Crashlytics breadcrumb log task (not served): appends a timed message to the log. */
public class BreadcrumbLogTask implements Runnable {
    public final CrashlyticsCore helper;
    public final long elapsed;
    public final String message;
    public final int kind;

    public BreadcrumbLogTask(CrashlyticsCore helper, long elapsed, String message, int kind) {
        this.helper = helper;
        this.elapsed = elapsed;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (helper.log) {
            helper.log.append(elapsed).append(' ').append(message).append('\n');
        }
    }
}
