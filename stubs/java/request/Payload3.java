// Stand-in for a Play services identity request parcel (not served).
package request;

import android.os.Parcel;
import android.os.Parcelable;

public class Payload3 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing into the parcel, unlike a Play services request parcel, which writes its
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
