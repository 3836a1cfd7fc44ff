// Stand-in for a Play services request-options parcel (not served), built by MultiCallback's
// credential cases.
package request;

public class RequestOptions {
    public final int first;
    public final int second;
    public final int flags;
    public final boolean enabled;

    public RequestOptions(int first, int second, int flags, boolean enabled) {
        this.first = first;
        this.second = second;
        this.flags = flags;
        this.enabled = enabled;
    }
}
