// Stand-in for a Play services request parcel (not served) wrapping RequestOptions, written into
// a binder call by MultiCallback's credential cases.
package request;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestOptionsParcel implements Parcelable {
    public final RequestOptions options;

    public RequestOptionsParcel(RequestOptions options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(options.first);
        dest.writeInt(options.second);
        dest.writeInt(options.flags);
        dest.writeInt(options.enabled ? 1 : 0);
    }
}
