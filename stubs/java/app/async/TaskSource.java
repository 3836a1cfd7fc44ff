package app.async;

/**
 * Stand-in for the Play services TaskCompletionSource (not served), as the binder calls of
 * TypedDelegate use it: setResult completes its task.
 */
public class TaskSource extends tasks.TaskSource {
    public void setResult(Object result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
