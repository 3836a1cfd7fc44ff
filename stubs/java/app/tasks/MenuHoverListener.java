package app.tasks;

import android.view.MenuItem;

import app.menu.MenuData;
import app.menu.MenuEntry;

/** Stand-in for appcompat's MenuItemHoverListener (internal name, not served). */
public interface MenuHoverListener {
    void postNext(MenuData menu, MenuEntry item);

    void cancelPending(MenuData menu, MenuItem item);
}
