package app.concurrent;

/** Stand-in for okhttp's TaskQueue (as TaskRunner, beside it): its name. */
public class TaskQueue {
    public final String name;

    public TaskQueue(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
