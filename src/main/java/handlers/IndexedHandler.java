/*
 * One class serves as both an insets listener and an activity-result callback, and the kind chosen
 * at construction decides which role does anything; calls for the other role do nothing.
 */
package handlers;

import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import androidx.activity.result.ActivityResultCallback;

import insets.InsetsListener;

/**
 * Handlers of the preferences screen by kind: 8 pads the top view (the logo bar) by the status
 * bar and cutout, and the sides; 9 receives the answer to the notification permission request.
 */
public final class IndexedHandler implements View.OnApplyWindowInsetsListener, ActivityResultCallback {
    public final int kind;

    public IndexedHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Other kinds pass the insets through without touching padding.
        if (kind == 8) {
            int[] bars = InsetsListener.barInsets(insets);
            // Bottom padding is kept as set, so only left, top and right follow the insets; the
            // insets are returned unconsumed for the view's children.
            v.setPadding(bars[0], bars[1], bars[2], v.getPaddingBottom());
        }
        return insets;
    }

    @Override
    public void onActivityResult(Object result) {
        if (kind == 9) {
            // Nothing depends on the answer: notifications are simply not shown when refused.
            Log.i("IndexedHandler", "POST_NOTIFICATIONS granted: " + result);
        }
    }
}
