package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A pending job. */
public class PendingJob {
    public void c() {
    }
}
