package com.google.android.gms.internal.measurement;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for a minified static-helper class bundled in Play services (not served). It gathers
 * several small library helpers: little-endian byte readers and the window edge-to-edge switch.
 */
public final class BundledHelpers {
    private BundledHelpers() {
    }

    /** Unsigned little-endian value of the n bytes at off. */
    public static long g(byte[] b, int off, int n) {
        long value = 0;
        for (int idx = n - 1; idx >= 0; idx--) {
            value = (value << 8) | (b[off + idx] & 0xFF);
        }
        return value;
    }

    /** Unsigned little-endian 16-bit value at off. */
    public static int h(int off, byte[] b) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    /** Whether the window's content is laid out inside the system bars (false = edge to edge). */
    public static void o(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int current = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(decorFitsSystemWindows ? current & ~flags : current | flags);
    }
}
