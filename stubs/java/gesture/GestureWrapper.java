// Stand-in for a Play services request parcel (not served) wrapping GestureOptions, written into
// a binder call by MultiCallback's unreached credential cases.
package gesture;

import android.os.Parcel;
import android.os.Parcelable;

public class GestureWrapper implements Parcelable {
    public final GestureOptions options;

    public GestureWrapper(GestureOptions options) {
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
