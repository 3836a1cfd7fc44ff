package androidx.lifecycle;

/**
 * Stand-in for androidx.lifecycle's LiveData (minified name, not served): a value posted from any
 * thread is held in f under the lock a until i() sets it.
 */
public class z_2 {
    /** Marks that no value is pending. */
    public static final Object k_3 = new Object();

    public final Object a = new Object();
    public volatile Object f = k_3;
    public volatile Object value;
    public int version;

    /** Sets the value. */
    public void i(Object newValue) {
        version++;
        value = newValue;
    }
}
