/*
 * Drives TaskAwaiter.await with TaskSource tasks: one completed from another thread, one already
 * failed and one never completed.
 */
package app.adapter;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tasks.TaskSource;

/** await returns for a task that succeeds (even later), and reports failure and time-out. */
@RunWith(RobolectricTestRunner.class)
public class TaskAwaiterTest {
    @Test
    public void waitsForAResultThatArrivesLater() throws Exception {
        TaskSource source = new TaskSource();
        // The result arrives 200 ms after await starts blocking, so await must wait rather than
        // check once.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            source.trySetResult("done");
        }).start();
        TaskAwaiter.await(source.task);
        assertTrue(source.task.isSuccessful());
    }

    @Test
    public void aFailedTaskIsReportedWithItsCause() {
        TaskSource source = new TaskSource();
        source.trySetException(new IllegalArgumentException("broken"));
        // The task's exception comes back as the cause of an IllegalStateException.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> TaskAwaiter.await(source.task));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void anUnfinishedTaskTimesOutAfterItsLimit() {
        long start = System.currentTimeMillis();
        // Nothing is ever set on this source, so only the time limit ends the wait.
        assertThrows(TimeoutException.class, () -> TaskAwaiter.await(new TaskSource().task));
        // The test runs on the main looper's thread, where the limit is 3 s (4 s elsewhere).
        long waited = System.currentTimeMillis() - start;
        // The window allows a little clock slack under 3 s and up to 900 ms of overhead while
        // excluding the 4 s limit.
        assertTrue(waited >= 2900 && waited < 3900);
    }
}
