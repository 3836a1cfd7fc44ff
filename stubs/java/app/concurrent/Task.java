package app.concurrent;

/** Stand-in for okhttp's Task (as TaskRunner, beside it): a named run giving the next delay. */
public abstract class Task {
    public final String taskName;
    public TaskQueue queue;

    protected Task(String taskName) {
        this.taskName = taskName;
    }

    /** Runs once; the delay in nanoseconds before the next run, or -1 for none. */
    public abstract long execute();
}
