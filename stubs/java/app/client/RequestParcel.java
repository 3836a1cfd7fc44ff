package app.client;

import android.os.Parcel;

/** Stand-in for a Play services request parcel (not served). */
public class RequestParcel {
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
