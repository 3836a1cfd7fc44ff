package com.google.firebase.crashlytics.internal.common;

/** Stand-in for a Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the installation ids: the instance id. */
public class IdManager {
    public String instanceId;
}
