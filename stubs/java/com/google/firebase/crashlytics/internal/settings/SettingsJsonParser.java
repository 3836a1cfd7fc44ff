package com.google.firebase.crashlytics.internal.settings;

import org.json.JSONObject;

/** Stand-in for a Firebase Crashlytics settings internal (not served): the settings cache file and the settings parser. */
public class SettingsJsonParser {
    /** The cache file. */
    public Object c;

    /** The settings in the JSON; without an expiry they expire in an hour. */
    public Settings parseSettingsJson(JSONObject json) {
        // Only the expiry is read, unlike Crashlytics, whose parser also builds the session and
        // feature settings from the JSON.
        return new Settings(json.optLong("expires_at", System.currentTimeMillis() + 3600000L));
    }
}
