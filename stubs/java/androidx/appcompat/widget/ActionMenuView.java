package androidx.appcompat.widget;

import android.content.Context;

/** Stand-in for androidx.appcompat.widget.ActionMenuView (not served): the platform ActionMenuView. */
public class ActionMenuView extends android.widget.ActionMenuView {
    /** The listener told of item clicks. */
    public Object B;
    /** The callback of the view's menu. */
    public i.k_2 w;

    public ActionMenuView(Context context) {
        super(context);
    }
}
