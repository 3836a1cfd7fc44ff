package com.google.firebase.crashlytics.internal.common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: closes quietly, logging a failure. */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static void closeOrLog(Closeable c, String message) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", message, e);
        }
    }
}
