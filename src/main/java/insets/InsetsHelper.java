/*
 * Installs a listener and forces a fresh insets pass, so it runs even when the view already
 * received its insets before the listener was set.
 */
package insets;

import android.view.View;

/**
 * Puts a window-insets listener on a view and asks for the insets to be dispatched again.
 */
public final class InsetsHelper {
    private InsetsHelper() {
    }

    public static void setInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
        // Without this request the listener would only run on the next inset change, leaving the
        // initial padding unset.
        view.requestApplyInsets();
    }
}
