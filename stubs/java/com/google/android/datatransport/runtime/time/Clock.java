package com.google.android.datatransport.runtime.time;

/** Stand-in for the Firebase transport clock (not served). */
public class Clock {
    public final int kind;

    public Clock(int kind) {
        this.kind = kind;
    }
}
