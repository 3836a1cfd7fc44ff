// Stand-in for androidx.core's ViewPropertyAnimatorCompat (not served), over the platform animator.
package androidx.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.app.FadeOutListener;


public class ViewPropertyAnimatorCompat {
    public final View view;

    public ViewPropertyAnimatorCompat(View view) {
        this.view = view;
    }

    private ViewPropertyAnimator animator() {
        return view.animate();
    }

    public ViewPropertyAnimatorCompat alpha(float value) {
        animator().alpha(value);
        return this;
    }

    public void cancel() {
        animator().cancel();
    }

    public ViewPropertyAnimatorCompat setListener(final FadeOutListener listener) {
        // Forwards only the end; the library also reports start and cancel, and clears the
        // listener when given null.
        animator().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
            }
        });
        return this;
    }
}
