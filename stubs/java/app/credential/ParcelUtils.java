package app.credential;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for Play services' parcel helpers (not served): a presence flag, then the value. */
public final class ParcelUtils {
    public static final int classMarker = 0;

    private ParcelUtils() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
