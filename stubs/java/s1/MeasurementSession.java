package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement session. */
public class MeasurementSession {
    public Object b;
    public boolean e;
    public EngagementBatchHandler g;

    public void i() {
    }
}
