// Stand-in for a Play services request-options parcel (not served), built by MultiCallback's
// unreached credential cases.
package gesture;

public class GestureOptions {
    public final int first;
    public final int second;
    public final int flags;
    public final boolean enabled;

    public GestureOptions(int first, int second, int flags, boolean enabled) {
        this.first = first;
        this.second = second;
        this.flags = flags;
        this.enabled = enabled;
    }
}
