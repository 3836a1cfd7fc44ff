package com.google.android.gms.common;

/** Stand-in for the Play services ConnectionResult (not served): a status code. */
public class ConnectionResult {
    public final int code;

    public ConnectionResult(int code) {
        this.code = code;
    }
}
