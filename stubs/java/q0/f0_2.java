package q0;

import android.view.View;

/** Stand-in for a minified androidx RecyclerView internal (not served): the view-bounds callback of a layout. */
public interface f0_2 {
    /** The parent's start edge. */
    int n();

    /** The parent's end edge. */
    int d();

    View m(int index);

    int e(View child);

    int p(View child);
}
