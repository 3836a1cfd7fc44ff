package com.google.firebase.crashlytics.internal.persistence;

/** Stand-in for the Firebase Crashlytics FileStore (not served): its directory. */
public class FileStore {
    public Object directory;
}
