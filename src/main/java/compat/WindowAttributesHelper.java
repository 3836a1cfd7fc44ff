/*
 * Sets a cutout layout mode on window attributes; callers must run on API 28 or later, where the
 * field and constant exist.
 */
package compat;

import android.view.WindowManager;

/**
 * Window attributes of API 28 and later.
 */
public final class WindowAttributesHelper {
    /**
     * Static helper only; never instantiated.
     */
    private WindowAttributesHelper() {
    }

    /** Lets the window extend into the display cutout on the short edges. */
    public static void applyCutoutMode(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
