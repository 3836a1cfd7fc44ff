package com.google.android.gms.tasks;

/** Stand-in for the Play services TaskCompletionSource (not served): completes its task. */
public class TaskCompletionSource {
    public final Task task = new Task();

    /** Sets the result unless the task is already complete. */
    public boolean trySetResult(Object result) {
        return task.complete(result, null);
    }
}
