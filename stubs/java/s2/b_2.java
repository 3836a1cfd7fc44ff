package s2;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the loaded settings; c is when they expire. */
public class b_2 {
    public final long c;

    public b_2(long expiresAtMillis) {
        c = expiresAtMillis;
    }
}
