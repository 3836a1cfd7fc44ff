/*
 * Reacts to the end of a dispatched accessibility gesture according to a mode fixed at
 * construction. Modes 2 and 3 ignore both outcomes. Modes 0 and 1 log the gesture, and most paths
 * call updateTouchModeFlag(true) on AppHelper.accessService. The one exception is a completed
 * gesture in mode 0, which instead posts DelayedStep(3) on the service handler 1500 ms later.
 */
package app.dallator;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.util.Log;

public final class GestureCallback extends AccessibilityService.GestureResultCallback {
    /**
     * Selects the branch in both callbacks. Any value outside 0–3 acts like modes 0 and 1 without
     * logging.
     */
    public final int mode;

    public GestureCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onCancelled(GestureDescription gestureDescription) {
        switch (this.mode) {
            case 0:
                Log.w("TAG", "onCancelled: " + gestureDescription);
                AppHelper.accessService.updateTouchModeFlag(true);
                break;
            case 1:
                Log.w("TAG", "onCancelled: " + gestureDescription);
                AppHelper.accessService.updateTouchModeFlag(true);
                break;
            case 2:
            case 3:
                // these modes ignore the result
                break;
            default:
                AppHelper.accessService.updateTouchModeFlag(true);
        }
    }

    @Override
    public final void onCompleted(GestureDescription gestureDescription) {
        switch (this.mode) {
            case 0:
                Log.w("TAG", "onCompleted: " + gestureDescription);
                // A completed mode-0 gesture leaves the touch mode flag unchanged and schedules
                // the next step after 1.5 seconds.
                AppHelper.accessService.handler.postDelayed(new app.util.DelayedStep(3), 1500L);
                break;
            case 1:
                Log.w("TAG", "onCompleted: " + gestureDescription);
                AppHelper.accessService.updateTouchModeFlag(true);
                break;
            case 2:
            case 3:
                // these modes ignore the result
                break;
            default:
                AppHelper.accessService.updateTouchModeFlag(true);
        }
    }
}
