package app.binder;

import android.os.Binder;

import app.async.TaskSource;

/** Stand-in for a Play services result-callback binder (not served) that completes a task source. */
public class TaskResultCallback extends Binder {
    public final TaskSource source;

    public TaskResultCallback(TaskSource source) {
        this.source = source;
    }
}
