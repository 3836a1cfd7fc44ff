package com.google.android.gms.stats;

import android.content.Context;
import android.os.PowerManager;

/** Stand-in for the Play services WakeLock (not served): a platform partial wake lock under a lock object. */
public class WakeLock {
    public final Object syncLock = new Object();
    public int c;
    public final String tag;
    private final PowerManager.WakeLock lock;

    /**
     * Has no acquire method, unlike Play services' WakeLock, so nothing here ever takes the lock.
     */
    public WakeLock(Context context, String tag) {
        this.tag = tag;
        lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        lock.setReferenceCounted(false);
    }

    /** Whether it is held. */
    public boolean isHeld() {
        return lock.isHeld();
    }

    /** Releases it. */
    public void release() {
        if (lock.isHeld()) {
            lock.release();
        }
    }

    /** Releases it for good. */
    public void e() {
        release();
    }
}
