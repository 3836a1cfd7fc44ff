package com.google.firebase.crashlytics.internal.settings;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;
import org.json.JSONObject;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the settings controller. */
public class SettingsController {
    /** The context. */
    public Object a;
    /** The installation ids (IdManager). */
    public Object b;
    /** The settings parser (SettingsJsonParser). */
    public Object c;
    /** The settings cache (SettingsJsonParser). */
    public Object e_2;
    /** The current settings (AtomicReference). */
    public Object h;
    /** The pending settings task source (AtomicReference of TaskCompletionSource). */
    public Object i;

    public static void logSettings(String message, JSONObject json) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", message + json);
        }
    }
}
