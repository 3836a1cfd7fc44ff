package taskutil;

import tasks.Task;
import tasks.TaskSource;

/** Stand-in for the Play services Tasks helper (not served). */
public final class Tasks {
    private Tasks() {
    }

    public static Task forResult(Object result) {
        TaskSource source = new TaskSource();
        source.trySetResult(result);
        return source.task;
    }
}
