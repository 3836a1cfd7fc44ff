package com.google.android.gms.tasks;

/** Stand-in for the Play services Continuation (not served): gives the next task. */
public interface Continuation {
    Task then(Object value) throws Exception;
}
