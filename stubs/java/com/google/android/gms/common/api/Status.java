package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play services result status (not served): a status code (0 = success) and
 * an optional message, kept as given.
 */
public final class Status implements Parcelable {
    /** Success. */
    public static final Status RESULT_SUCCESS = new Status(0, null);
    /** Internal error: the outcome when no sign-in result came back at all. */
    public static final Status RESULT_INTERNAL_ERROR = new Status(8, null);

    public final int statusCode;
    public final String statusMessage;

    /**
     * Lacks equals and hashCode: equal codes and messages still compare unequal, whereas Play
     * services' Status compares by value.
     */
    public Status(int code, String message) {
        statusCode = code;
        statusMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public String toString() {
        return "Status{code=" + statusCode + ", message=" + statusMessage + "}";
    }
}
