package s2;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the installation ids; f is the instance id. */
public class e {
    public String f;
}
