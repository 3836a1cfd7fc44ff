/*
 * Supplies the shared barInsets reading used by this and the other insets listeners, and for kind
 * 11 applies it as padding on all four sides; insets are always returned unconsumed so child views
 * still see them.
 */
package insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Window-insets listener by kind. Kind 11 pads the content container of a settings screen by the
 * system bars and the display cutout (the window is drawn edge to edge).
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    /** Left, top, right and bottom of the system bars and display cutout. */
    public static int[] barInsets(WindowInsets insets) {
        // From API 30 the typed Insets API gives system bars and cutout together in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            return new int[]{bars.left, bars.top, bars.right, bars.bottom};
        }
        // Before API 30 the older system-window insets are read instead; both paths return left,
        // top, right, bottom, which callers index as 0 to 3.
        return new int[]{insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()};
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (kind == 11) {
            int[] bars = barInsets(insets);
            // Example: a 63 px status bar and a 126 px navigation bar in portrait give top padding
            // 63, bottom 126 and zero sides.
            v.setPadding(bars[0], bars[1], bars[2], bars[3]);
        }
        return insets;
    }
}
