package tasks;

/** Stand-in for the Play services TaskCompletionSource (not served): the side that completes a Task. */
public class TaskSource {
    public final Task task = new Task();

    public boolean trySetResult(Object result) {
        return task.finish(result, null, false);
    }

    public boolean trySetException(Exception e) {
        return task.finish(null, e, false);
    }
}
