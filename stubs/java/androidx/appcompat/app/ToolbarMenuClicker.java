package androidx.appcompat.app;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/** Stand-in for the menu clicker of appcompat's ToolbarActionBar (not served): the toolbar's menu item listener; actionBar.windowCallback is the window callback. */
public class ToolbarMenuClicker implements Toolbar.OnMenuItemClickListener {
    public final Holder actionBar;

    public ToolbarMenuClicker(Window.Callback callback) {
        actionBar = new Holder(callback);
    }

    /** The wrapped window callback. */
    public static class Holder {
        public final Window.Callback windowCallback;

        public Holder(Window.Callback callback) {
            windowCallback = callback;
        }
    }
}
