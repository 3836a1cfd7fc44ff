package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.Callable;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the task that records one crash; it completes at once. */
public class UncaughtExceptionCall implements Callable<Task> {
    public final CrashlyticsController controller;
    public final long timestamp;
    public final Throwable error;
    public final Thread thread;
    public final Object settings;

    public UncaughtExceptionCall(CrashlyticsController controller, long timestamp, Throwable error, Thread thread, Object settings) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.error = error;
        this.thread = thread;
        this.settings = settings;
    }

    @Override
    public Task call() {
        return Tasks.forResult(null);
    }
}
