package app.async;

import tasks.Task;

/** Stand-in for the Play services OnCompleteListener (not served): told when a task completes. */
public interface CompletionListener {
    void onTaskComplete(Task task);
}
