package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The current screen of the tracker. */
public class TrackerSession {
    public String screenName;
    public ScreenEvent screenEvent;
    private final WorkerScheduler scheduler = new WorkerScheduler();

    public WorkerScheduler getScheduler() {
        return scheduler;
    }
}
