package androidx.recyclerview.widget;

import android.view.View;

/** Stand-in for RecyclerView's ViewBoundsCheck.Callback (not served): the view-bounds callback of a layout. */
public interface ViewBoundsCheckCallback {
    /** The parent's start edge. */
    int n();

    /** The parent's end edge. */
    int d();

    View m(int index);

    int e(View child);

    int p(View child);
}
