// Stand-in for androidx.core's ViewCompat animation helpers (not served).
package compat;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewAnimations {
    public static final WeakHashMap<View, ViewPropertyAnimatorCompat> animators = new WeakHashMap<View, ViewPropertyAnimatorCompat>();

    private ViewAnimations() {
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        ViewPropertyAnimatorCompat animator = animators.get(view);
        if (animator == null) {
            animator = new ViewPropertyAnimatorCompat(view);
            animators.put(view, animator);
        }
        return animator;
    }
}
