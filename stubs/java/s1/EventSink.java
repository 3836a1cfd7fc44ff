package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The screen event sink. */
public interface EventSink {
    void apply(long time, Object screenId, String screenClass, String screenName);
}
