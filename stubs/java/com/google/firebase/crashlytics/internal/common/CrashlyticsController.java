package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the crash handling controller. */
public class CrashlyticsController {
    public final CrashlyticsWorkers crashlyticsWorkers = new CrashlyticsWorkers();
    public final Reports reportingCoordinator = new Reports();
    public final TaskCompletionSource q = new TaskCompletionSource();

    /** Marks that the app started; nothing is stored. */
    public static void markAppStarted(CrashlyticsController controller) {
    }

    /** The cached crash reports; there are none to send. */
    public static class Reports {
        public void sendReports(Object executor, Object settings) {
        }
    }
}
