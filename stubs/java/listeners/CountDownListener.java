package listeners;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the Crashlytics task-completion listener: kind 21 counts its latch down when the
 * task completes.
 */
public final class CountDownListener {
    public final int kind;
    public final Object target;

    public CountDownListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onComplete(Object task) {
        if (kind == 21) {
            ((CountDownLatch) target).countDown();
        }
    }
}
