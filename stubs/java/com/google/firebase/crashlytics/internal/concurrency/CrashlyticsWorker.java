package com.google.firebase.crashlytics.internal.concurrency;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the serial worker: its executor, lock and the tail task of its chain. */
public class CrashlyticsWorker {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Object lock = new Object();
    public Task tail = Tasks.forResult(null);
}
