package com.google.android.gms.tasks;

/** Stand-in for the Play services Tasks API (not served): a registered cancel listener and its lock. */
public class OnCanceledCompletionListener {
    public final Object lock = new Object();
    public Object listener;
}
