package androidx.appcompat.view.menu;

import android.view.MenuItem;

/** Stand-in for appcompat's MenuBuilder (not served): the menu builder type; no member is used. */
public class MenuBuilder {
    /** Stand-in for MenuBuilder.Callback: told of item selection and menu mode changes. */
    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        void onMenuModeChange(MenuBuilder menu);
    }
}
