package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A delayed retry. */
public class DelayedRetry {
    public final TriggerUriEventSink sink;
    public final MeasurementServices services;
    public final int kind;

    public DelayedRetry(TriggerUriEventSink sink, MeasurementServices services, int kind) {
        this.sink = sink;
        this.services = services;
        this.kind = kind;
    }

    public void b(long delayMillis) {
    }
}
