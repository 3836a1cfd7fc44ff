package s1;

import android.content.Context;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement services and their parts. */
public class MeasurementServices {
    public Context b;
    public MeasurementConfig e;
    public PersistedState f_2;
    public MeasurementLogger g;
    public WorkerScheduler h;
    public EventDatabase j;
    /** The clock. */
    public Object l;
    public TriggerUriEventSink n;
    public Upload v;

    public MeasurementServiceClient o() {
        return new MeasurementServiceClient();
    }

    public Ids q() {
        return new Ids(b == null ? "" : b.getPackageName());
    }

    private static void check(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void i(Object part) {
        check(part);
    }

    public static void j(Object part) {
        check(part);
    }

    public static void k(Object part) {
        check(part);
    }

    public static void l(Object part) {
        check(part);
    }

    /** The batch upload scheduler. */
    public static class Upload {
        public void m(long delayMillis) {
        }
    }

    /** The app's identifiers. */
    public static class Ids {
        private final String appId;

        public Ids(String appId) {
            this.appId = appId;
        }

        public String o() {
            return appId;
        }
    }
}
