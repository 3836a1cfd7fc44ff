package com.google.firebase.crashlytics.internal.settings;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;
import org.json.JSONObject;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the settings controller. */
public class SettingsController {
    /** The context. */
    public Object context;
    /** The installation ids (IdManager). */
    public Object idManager;
    /** The settings parser (SettingsJsonParser). */
    public Object settingsJsonParser;
    /** The settings cache (SettingsJsonParser). */
    public Object cachedSettingsIo;
    /** The current settings (AtomicReference). */
    public Object settings;
    /** The pending settings task source (AtomicReference of TaskCompletionSource). */
    public Object settingsTask;

    public static void logSettings(String message, JSONObject json) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", message + json);
        }
    }
}
