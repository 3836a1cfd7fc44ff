package app.menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for appcompat's CascadingMenuPopup (internal name, not served): its showing submenus. */
public class CascadingPopup {
    public final Handler hoverHandler = new Handler(Looper.getMainLooper());
    public final List<PopupInfo> showingMenus = new ArrayList<PopupInfo>();
}
