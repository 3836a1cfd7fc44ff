package com.google.firebase.crashlytics.internal.settings;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the loaded settings and when they expire. */
public class Settings {
    public final long expiresAtMillis;

    public Settings(long expiresAtMillis) {
        this.expiresAtMillis = expiresAtMillis;
    }
}
