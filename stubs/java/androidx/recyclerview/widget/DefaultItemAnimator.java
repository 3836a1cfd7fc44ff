package androidx.recyclerview.widget;

import java.util.ArrayList;

/** Stand-in for androidx.recyclerview.widget.DefaultItemAnimator (not served): durations and its pending and running lists. */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    public long mRemoveDuration = 120L;
    public long mMoveDuration = 250L;
    public long mChangeDuration = 250L;
    public final ArrayList mPendingRemovals = new ArrayList();
    public final ArrayList mPendingAdditions = new ArrayList();
    public final ArrayList mPendingMoves = new ArrayList();
    public final ArrayList mPendingChanges = new ArrayList();
    public final ArrayList mAdditionsList = new ArrayList();
    public final ArrayList mMovesList = new ArrayList();
    public final ArrayList mChangesList = new ArrayList();
    public final ArrayList mRemoveAnimations = new ArrayList();
}
