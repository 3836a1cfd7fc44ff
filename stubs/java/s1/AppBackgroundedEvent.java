package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The app-backgrounded event: times and the session holder. */
public class AppBackgroundedEvent {
    public long b;
    public long c;
    public ServiceConnectionHolder d;
}
