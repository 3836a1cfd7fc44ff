package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A measurement task; there is nothing to do. */
public class EventSinkTask implements Runnable {
    public final TriggerUriEventSink sink;
    public final int kind;

    public EventSinkTask(TriggerUriEventSink sink, int kind) {
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
