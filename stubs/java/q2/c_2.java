package q2;

/** Stand-in for a minified Firebase Crashlytics file store (not served): d is its directory. */
public class c_2 {
    public Object d;
}
