package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for androidx.recyclerview.widget.RecyclerView (not served): a vertical LinearLayout. */
public class RecyclerView extends LinearLayout {
    /** Whether a run of the item animations is already posted. */
    public boolean A0;
    /** The item animator. */
    public q0.E J_3;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
