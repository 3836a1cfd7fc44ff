package com.google.android.gms.common.api.internal;

/** Stand-in for the Play services status-to-exception mapper (not served): keeps its mode. */
public final class ApiExceptionMapper {
    public final int mode;

    public ApiExceptionMapper(int mode) {
        this.mode = mode;
    }
}
