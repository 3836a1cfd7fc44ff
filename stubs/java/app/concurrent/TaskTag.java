package app.concurrent;

/** Stand-in for okhttp's TaskQueue name (internal name, not served). */
public class TaskTag {
    public final String name;

    public TaskTag(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
