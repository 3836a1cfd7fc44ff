package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The screen tracker host. */
public class TrackerHost {
    public TrackerSession session;
}
