package androidx.recyclerview.widget;

/** Stand-in for DefaultItemAnimator's MoveInfo (not served): a pending move of a holder. */
public class MoveInfo {
    public RecyclerView.ViewHolder holder;
}
