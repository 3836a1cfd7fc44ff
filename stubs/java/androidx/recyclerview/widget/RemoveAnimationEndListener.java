package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/** Stand-in for DefaultItemAnimator's remove-animation listener (not served): the end of a remove animation restores the view and drops it from the running list. */
public class RemoveAnimationEndListener extends AnimatorListenerAdapter {
    public final DefaultItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimator animation;
    public final View view;

    public RemoveAnimationEndListener(DefaultItemAnimator animator, RecyclerView.ViewHolder holder, ViewPropertyAnimator animation, View view) {
        this.animator = animator;
        this.holder = holder;
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator a) {
        animation.setListener(null);
        view.setAlpha(1.0F);
        // Nothing is dispatched, unlike DefaultItemAnimator: neither the remove-finished callback
        // nor the all-finished check.
        animator.mRemoveAnimations.remove(holder);
    }
}
