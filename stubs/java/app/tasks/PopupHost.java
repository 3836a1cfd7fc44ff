// Stand-in for the library list-popup holder (appcompat ListPopupWindow internal) read by
// TouchListener's default case.
package app.tasks;

import android.os.Handler;
import android.widget.PopupWindow;

public class PopupHost {
    public PopupWindow popup;
    public PopupTask popupTask;
    public Handler handler;
}
