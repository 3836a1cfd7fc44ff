package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A measurement task; there is nothing to do. */
public class ServiceTask implements Runnable {
    public final MeasurementServiceClient store;
    public final int kind;

    public ServiceTask(MeasurementServiceClient store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
