package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A screen: name, class and time. */
public class ScreenEvent {
    public final String screenName;
    public final String screenClass;
    public final long time;

    public ScreenEvent(String screenName, String screenClass, long time) {
        this.screenName = screenName;
        this.screenClass = screenClass;
        this.time = time;
    }
}
