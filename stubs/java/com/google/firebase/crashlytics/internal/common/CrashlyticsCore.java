package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the Crashlytics core (not served): its start time and background worker. */
public class CrashlyticsCore {
    public final long startTime = System.currentTimeMillis();
    public final Worker worker = new Worker();
    public final StringBuilder log = new StringBuilder();

    /** Stand-in for the Crashlytics background worker. */
    public static class Worker {
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
    }
}
