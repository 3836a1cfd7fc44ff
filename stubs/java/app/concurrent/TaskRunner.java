package app.concurrent;

import java.util.ArrayDeque;
import java.util.logging.Logger;

/** Stand-in for okhttp's TaskRunner (its run loop, which ActionRunnable holds, uses members okhttp keeps private): its ready tasks. */
public class TaskRunner {
    public final Logger logger = Logger.getLogger("okhttp3.internal.concurrent.TaskRunner");
    public final ArrayDeque<Task> ready = new ArrayDeque<Task>();
    public int activeCount;

    public synchronized Task poll() {
        return ready.poll();
    }

    /** After a run: the task goes back in line when it asked for another run. */
    public static void finish(TaskRunner runner, Task task, long delay, boolean completedNormally) {
        runner.activeCount--;
        // Requeued at once, while okhttp waits the delay in nanoseconds before running again.
        if (completedNormally && delay != -1L) {
            runner.ready.add(task);
        }
    }
}
