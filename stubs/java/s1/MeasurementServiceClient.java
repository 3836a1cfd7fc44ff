package s1;

import android.content.ComponentName;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement service client; it never binds. */
public class MeasurementServiceClient {
    public Object b;

    public void t(ComponentName service) {
    }

    public void i() {
    }

    public void j() {
    }

    public boolean p() {
        return false;
    }

    public EventBatch y(boolean includeAll) {
        return new EventBatch();
    }

    public void w(Runnable work) {
    }
}
