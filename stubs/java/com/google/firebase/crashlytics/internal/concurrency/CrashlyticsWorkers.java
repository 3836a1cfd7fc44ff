package com.google.firebase.crashlytics.internal.concurrency;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the common and network workers. */
public class CrashlyticsWorkers {
    public final CrashlyticsWorker common = new CrashlyticsWorker();
    public final CrashlyticsWorker network = new CrashlyticsWorker();
}
