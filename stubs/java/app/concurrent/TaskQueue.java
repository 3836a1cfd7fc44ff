package app.concurrent;

import java.util.ArrayDeque;
import java.util.logging.Logger;

/** Stand-in for okhttp's TaskRunner (internal name, not served): its ready tasks. */
public class TaskQueue {
    public final Logger logger = Logger.getLogger("okhttp3.internal.concurrent.TaskRunner");
    public final ArrayDeque<Task> ready = new ArrayDeque<Task>();
    public int activeCount;

    public synchronized Task poll() {
        return ready.poll();
    }

    /** After a run: the task goes back in line when it asked for another run. */
    public static void finish(TaskQueue queue, Task task, long delay, boolean completedNormally) {
        queue.activeCount--;
        if (completedNormally && delay != -1L) {
            queue.ready.add(task);
        }
    }
}
