package androidx.recyclerview.widget;

import java.util.ArrayList;


/** Stand-in for the runner of DefaultItemAnimator's pending animations (not served): runs one batch of moves (0), changes (1) or additions (2); the stand-in has no item animations, so the batch just ends. */
public class PendingAnimationsRunner implements Runnable {
    public final DefaultItemAnimator animator;
    public final ArrayList items;
    public final int kind;

    public PendingAnimationsRunner(DefaultItemAnimator animator, ArrayList items, int kind) {
        this.animator = animator;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        items.clear();
        (kind == 0 ? animator.mMovesList : kind == 1 ? animator.mChangesList : animator.mAdditionsList).remove(items);
    }
}
