package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** Stand-in for androidx.recyclerview.widget.RecyclerView (not served): a vertical LinearLayout. */
public class RecyclerView extends LinearLayout {
    /** Whether a run of the item animations is already posted. */
    public boolean A0;
    /** The item animator. */
    public ItemAnimator J_3;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Stand-in for RecyclerView.ViewHolder: a view holder over its item view. */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            // No null check here; RecyclerView.ViewHolder throws IllegalArgumentException for a
            // null itemView.
            this.itemView = itemView;
        }
    }

    /** Stand-in for RecyclerView.ItemAnimator: the item animator base. */
    public static class ItemAnimator {
        /** Stand-in for ItemAnimator.ItemHolderInfo: the item bounds. */
        public static class ItemHolderInfo {
            public int left;
            public int top;
            public int right;
            public int bottom;
        }
    }
}
