package com.google.android.gms.common.api;

/** Stand-in for the Play services API exception (not served): a failure carrying its Status. */
public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        super(status.statusCode + ": " + (status.statusMessage != null ? status.statusMessage : ""));
        this.status = status;
    }
}
