// Stand-in for androidx.core's ViewCompat.requestApplyInsets (not served).
package compat;

import android.view.View;

public final class ViewInsets {
    private ViewInsets() {
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
