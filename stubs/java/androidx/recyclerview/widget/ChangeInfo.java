package androidx.recyclerview.widget;

/** Stand-in for DefaultItemAnimator's ChangeInfo (not served): a pending change of a holder. */
public class ChangeInfo {
    public RecyclerView.ViewHolder oldHolder;
}
