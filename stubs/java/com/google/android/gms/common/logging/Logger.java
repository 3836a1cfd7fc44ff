package com.google.android.gms.common.logging;

import android.util.Log;

/** Stand-in for the Play services tagged logger (not served): debug lines go to android.util.Log. */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        // Unlike Play services, skips the isLoggable check.
        Log.d(tag, message);
    }
}
