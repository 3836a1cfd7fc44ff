package app.request;

import android.os.Parcel;

/** Stand-in for a Play services API request parcel (not served). */
public class ApiRequest {
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
