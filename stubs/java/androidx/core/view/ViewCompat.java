// Stand-in for androidx.core's ViewCompat: its animation helpers and requestApplyInsets (not served).
package androidx.core.view;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewCompat {
    public static final WeakHashMap<View, ViewPropertyAnimatorCompat> animators = new WeakHashMap<View, ViewPropertyAnimatorCompat>();

    private ViewCompat() {
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        ViewPropertyAnimatorCompat animator = animators.get(view);
        if (animator == null) {
            animator = new ViewPropertyAnimatorCompat(view);
            animators.put(view, animator);
        }
        return animator;
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
