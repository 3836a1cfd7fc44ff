package androidx.appcompat.widget;

import android.content.Context;

/** Stand-in for androidx.appcompat.widget.Toolbar (not served): the platform Toolbar. */
public class Toolbar extends android.widget.Toolbar {
    /** The toolbar's menu providers. */
    public final MenuHost H = new MenuHost();
    /** The listener told of menu item clicks. */
    public OnMenuItemClickListener mOnMenuItemClickListener;

    public Toolbar(Context context) {
        super(context);
    }

    /** Shows the overflow menu; true if it is shown. */
    public boolean u() {
        return showOverflowMenu();
    }

    /** Stand-in for appcompat's Toolbar.OnMenuItemClickListener: the type of the listener the toolbar forwards its menu item clicks to. */
    public interface OnMenuItemClickListener {
    }

    /** The menu providers added to the toolbar; this stand-in has none, so none handles an item. */
    public static final class MenuHost {
        public boolean a() {
            return false;
        }
    }
}
