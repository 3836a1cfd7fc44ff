package com.google.android.gms.tasks;

import tasks.Task;

/** Stand-in for the Play services OnCompleteListener (not served): told when a task completes. */
public interface OnCompleteListener {
    /**
     * Play services names this callback onComplete.
     */
    void onTaskComplete(Task task);
}
