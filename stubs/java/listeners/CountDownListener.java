package listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the Crashlytics task listeners. Kind 21 (a completion listener) counts its latch
 * down when the task completes; kind 22 (a continuation) gives the task the queued callable makes.
 */
public final class CountDownListener implements Continuation {
    public final int kind;
    public final Object target;

    public CountDownListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Called once the task has completed (kind 21). */
    public void onComplete(Object task) {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public Task then(Object task) throws Exception {
        return (Task) ((Callable) target).call();
    }
}
