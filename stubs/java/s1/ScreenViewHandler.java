package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The screen-view logger. */
public class ScreenViewHandler {
    public Object services;

    public void logScreenView(ScreenEvent previous, ScreenEvent current, long time, boolean manual, Object event) {
    }
}
