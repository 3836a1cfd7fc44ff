package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The app measurement services. */
public class AppServices {
    public EventBuilder eventBuilder;

    public static void checkInitialized(EventBuilder builder) {
        if (builder == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
