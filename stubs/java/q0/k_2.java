package q0;

import android.animation.ValueAnimator;

/** Stand-in for a minified androidx RecyclerView internal (not served): the fast-scroller fade animation and its state (1, 2 showing; 3 fading out). */
public class k_2 {
    public ValueAnimator z = ValueAnimator.ofFloat(0.0F, 1.0F);
    public int A;
}
