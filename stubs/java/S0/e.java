package S0;

import com.google.android.gms.common.api.Status;

/** Stand-in for the Play services API exception (not served): a failure carrying its Status. */
public class e extends Exception {
    public final Status b;

    public e(Status status) {
        super(status.b + ": " + (status.c != null ? status.c : ""));
        b = status;
    }
}
