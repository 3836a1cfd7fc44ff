package com.google.android.gms.common.internal;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** Stand-in for the Play services precondition and exception helpers (not served). */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The API exception for a failed status. */
    public static Exception fromStatus(Status status) {
        // Always a plain ApiException; Play services gives a ResolvableApiException when the
        // status carries a resolution.
        return new ApiException(status);
    }
}
