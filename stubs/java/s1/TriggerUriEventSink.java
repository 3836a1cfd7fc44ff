package s1;

import java.util.ArrayDeque;
import java.util.Collection;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The trigger-URI event sink. */
public class TriggerUriEventSink {
    public Object b;
    public boolean j;
    public int k;
    public DelayedRetry l;
    public PendingJob m;
    public boolean o;
    private final ArrayDeque queue = new ArrayDeque();

    public void i() {
    }

    public void j() {
    }

    public Collection G() {
        return queue;
    }

    public void H() {
    }
}
