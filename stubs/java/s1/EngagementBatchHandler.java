package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The engagement batch handler. */
public class EngagementBatchHandler {
    public PendingJob c;

    public void a(boolean a, boolean b, long time) {
    }
}
