package l2;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the common and network workers. */
public class c_2 {
    public final b_2 a = new b_2();
    public final b_2 c = new b_2();
}
