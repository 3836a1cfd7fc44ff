package app.adapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Crashlytics executor shutdown hook: shut down, wait 2 s, then force it. */
public final class ShutdownRunnable implements Runnable {
    public final ExecutorService executor;

    public ShutdownRunnable(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            executor.shutdown();
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
