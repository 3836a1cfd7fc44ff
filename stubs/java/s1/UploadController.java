package s1;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The upload controller and its parts. */
public class UploadController {
    public MeasurementOwner b;
    public MeasurementStore d;
    public UploadCoordinator e;
    public UploadTimer f;
    public RetryScheduler g;
    public AlarmScheduler i;
    public UploadCounters j;
    public UploadComponent l;
    public final AtomicBoolean n = new AtomicBoolean();
    public int s;
    public int t;
    public final WorkerScheduler scheduler = new WorkerScheduler();
    public final MeasurementLogger logger = new MeasurementLogger();
    public final MeasurementConfig config = new MeasurementConfig();

    public WorkerScheduler c() {
        return scheduler;
    }

    public MeasurementLogger a() {
        return logger;
    }

    public MeasurementConfig d0() {
        return config;
    }

    /** The clock. */
    public Object e() {
        return this;
    }

    /** Schedules the next upload; there is nothing to upload. */
    public void N() {
    }

    /** Checks that a part was created. */
    public static void T(Object part) {
        if (part == null) {
            throw new IllegalStateException("Upload Component not created");
        }
    }
}
