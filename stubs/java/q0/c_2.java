package q0;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/** Stand-in for a minified androidx RecyclerView internal (not served): the end of a remove animation restores the view and drops it from the running list. */
public class c_2 extends AnimatorListenerAdapter {
    public final h_2 animator;
    public final W holder;
    public final ViewPropertyAnimator animation;
    public final View view;

    public c_2(h_2 animator, W holder, ViewPropertyAnimator animation, View view) {
        this.animator = animator;
        this.holder = holder;
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator a) {
        animation.setListener(null);
        view.setAlpha(1.0F);
        animator.q.remove(holder);
    }
}
