package q0;

import android.view.View;

/** Stand-in for a minified androidx RecyclerView internal (not served): a view holder, a is its item view. */
public class W {
    public final View a;

    public W(View itemView) {
        a = itemView;
    }
}
