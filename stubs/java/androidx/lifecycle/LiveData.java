package androidx.lifecycle;

/**
 * Stand-in for androidx.lifecycle.LiveData (not served): a value posted from any
 * thread is held in mPendingData under mDataLock until setValue sets it.
 */
public class LiveData {
    /** Marks that no value is pending. */
    public static final Object NOT_SET = new Object();

    public final Object mDataLock = new Object();
    public volatile Object mPendingData = NOT_SET;
    public volatile Object value;
    public int version;

    /** Sets the value. */
    public void setValue(Object newValue) {
        // No main-thread check or observer dispatch here, unlike LiveData.setValue.
        version++;
        value = newValue;
    }
}
