// Stand-in for appcompat's AppCompatDelegateImpl (not served): the action-mode state it keeps.
package androidx.appcompat.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class AppCompatDelegateImpl {
    public ViewGroup subDecor;
    public Window window;
    public PopupWindow actionModePopup;
    public Runnable showActionModePopup;
    public View actionModeView;
    public ViewPropertyAnimatorCompat fadeAnim;
    public Object appCompatCallback;
    public ActionMode actionMode;

    public void refreshActionModeState() {
    }
}
