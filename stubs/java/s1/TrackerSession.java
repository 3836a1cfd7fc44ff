package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The current screen of the tracker. */
public class TrackerSession {
    public String screenName;
    public ScreenEvent screenEvent;
    private final q0_2 scheduler = new q0_2();

    public q0_2 getScheduler() {
        return scheduler;
    }
}
