package androidx.recyclerview.widget;

import android.animation.ValueAnimator;

/** Stand-in for androidx.recyclerview.widget.FastScroller (not served): the fast-scroller fade animation and its state (1, 2 showing; 3 fading out). */
public class FastScroller {
    public ValueAnimator mShowHideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
    public int mAnimationState;
}
