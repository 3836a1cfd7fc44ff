package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: waits for a task, at most 4 s. */
public final class Utils {
    private Utils() {
    }

    public static Object awaitEvenIfOnMainThread(Task task) throws Exception {
        return task.await(4000L);
    }
}
