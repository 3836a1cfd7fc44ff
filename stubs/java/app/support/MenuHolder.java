package app.support;

import android.view.Menu;
import android.view.Window;

/** Stand-in for appcompat's ToolbarActionBar (not served): its menu and window callback. */
public class MenuHolder {
    public Window.Callback windowCallback;
    public Menu menu;

    public Menu getMenu() {
        return menu;
    }
}
