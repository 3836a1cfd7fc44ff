/*
 * removeStateListener calls the API 33 method only when the device has it and the manager is not
 * null, so callers can use it on any version.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityManager;

/**
 * Version guard for the accessibility-services state listener (API 33).
 */
public final class AccessibilityHelper {
    public static void removeStateListener(AccessibilityManager manager, AccessibilityManager.AccessibilityServicesStateChangeListener listener) {
        if (Build.VERSION.SDK_INT >= 33 && manager != null) {
            manager.removeAccessibilityServicesStateChangeListener(listener);
        }
    }
}
