package androidx.recyclerview.widget;

/** Stand-in for RecyclerView's AdapterHelper.UpdateOp (not served): an adapter update op; b is its position. */
public class UpdateOp {
    public int b;
}
