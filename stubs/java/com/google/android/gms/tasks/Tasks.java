package com.google.android.gms.tasks;

/** Stand-in for the Play services Tasks factory (not served): already-completed tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception failure) {
        return new Task<T>(null, failure);
    }
}
