package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A measurement task; there is nothing to do. */
public class ServiceBatchTask implements Runnable {
    public final MeasurementServiceClient store;
    public final EventBatch batch;
    public final int kind;

    public ServiceBatchTask(MeasurementServiceClient store, EventBatch batch, int kind) {
        this.store = store;
        this.batch = batch;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
