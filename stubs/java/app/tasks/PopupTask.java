// Stand-in for the library list-popup "show on long press" task (appcompat ListPopupWindow
// internal) scheduled by TouchListener's default case.
package app.tasks;

import android.widget.PopupWindow;

public class PopupTask implements Runnable {
    public final PopupWindow popup;

    public PopupTask(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (popup != null && popup.isShowing()) {
            popup.setTouchable(true);
        }
    }
}
