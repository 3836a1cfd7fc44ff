/*
 * This stub extends the platform ActionMenuView, whereas androidx's ActionMenuView extends
 * LinearLayoutCompat and keeps its listener fields private.
 */
package androidx.appcompat.widget;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stand-in for androidx.appcompat.widget.ActionMenuView (not served): the platform ActionMenuView. */
public class ActionMenuView extends android.widget.ActionMenuView {
    /** The listener told of item clicks. */
    public Object mOnMenuItemClickListener;
    /** The callback of the view's menu. */
    public MenuBuilder.Callback mMenuBuilderCallback;

    public ActionMenuView(Context context) {
        super(context);
    }
}
