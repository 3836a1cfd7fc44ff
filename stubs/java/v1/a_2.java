package v1;

import android.content.Context;
import android.os.PowerManager;

/** Stand-in for the minified Play services WakeLock (not served): a platform partial wake lock under a lock object. */
public class a_2 {
    public final Object a = new Object();
    public int c;
    public final String j;
    private final PowerManager.WakeLock lock;

    public a_2(Context context, String tag) {
        j = tag;
        lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        lock.setReferenceCounted(false);
    }

    /** Whether it is held. */
    public boolean b() {
        return lock.isHeld();
    }

    /** Releases it. */
    public void d() {
        if (lock.isHeld()) {
            lock.release();
        }
    }

    /** Releases it for good. */
    public void e() {
        d();
    }
}
