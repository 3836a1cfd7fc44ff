/*
 * Same kind-switched insets pattern as InsetsListener, but the padding goes on a view fixed at
 * construction rather than on the view the callback reports.
 */
package listeners;

import android.view.View;
import android.view.WindowInsets;

import insets.InsetsListener;

/**
 * Window-insets listener of a fragment view by kind. Kind 9 pads the settings list by the
 * navigation bar at the bottom and the bars or cutout at the sides; the top is padded by the logo
 * bar above it.
 */
public final class IndexedListener implements View.OnApplyWindowInsetsListener {
    public final Object owner;
    public final int kind;
    public final View view;

    public IndexedListener(Object owner, int kind, View view) {
        this.owner = owner;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (kind == 9) {
            int[] bars = InsetsListener.barInsets(insets);
            // The stored view, not v, is padded; its current top padding is kept, and the insets
            // go on unconsumed.
            view.setPadding(bars[0], view.getPaddingTop(), bars[2], bars[3]);
        }
        return insets;
    }
}
