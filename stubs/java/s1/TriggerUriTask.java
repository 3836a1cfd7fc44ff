package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A trigger-URI task: its source and timestamp. */
public class TriggerUriTask {
    public long c;
    public int d;
}
