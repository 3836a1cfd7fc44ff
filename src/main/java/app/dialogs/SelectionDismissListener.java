/*
 * Dismiss handler for the virtual screen's edit menus, with behavior chosen by mode. Mode 0 closes
 * the double-tap selection menu: it announces the close, reselects lastStart to lastEnd, runs the
 * follow-up step for menuIndex 5 or 6, and resets both marks to -1. The other modes only decide
 * whether to turn the touch-mode flag off.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

public final class SelectionDismissListener implements DialogInterface.OnDismissListener {
    public final VirtualScreenActivity activity;
    public final int mode;

    public SelectionDismissListener(VirtualScreenActivity virtualScreenActivity, int mode) {
        this.mode = mode;
        this.activity = virtualScreenActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        int mode = this.mode;
        VirtualScreenActivity virtualScreenActivity = this.activity;
        switch (mode) {
            case 0: {
                virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.menu_closed));
                // Marks out of range for the current text make setSelection throw; the trace is
                // printed and the dismissal carries on.
                try {
                    virtualScreenActivity.editText.setSelection(virtualScreenActivity.lastStart, virtualScreenActivity.lastEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int menuIndex = virtualScreenActivity.menuIndex;
                if (menuIndex == 6) {
                    // Taken before the marks are reset, since substring(-1, -1) would throw.
                    String selected = virtualScreenActivity.text.substring(virtualScreenActivity.lastStart, virtualScreenActivity.lastEnd);
                    virtualScreenActivity.lastEnd = -1;
                    virtualScreenActivity.lastStart = -1;
                    VirtualScreenActivity.createDocument(virtualScreenActivity, selected);
                    return;
                }
                // Only choices other than 5 and 6 turn the flag off here; for those two it is left
                // unchanged.
                if (menuIndex != 5) {
                    virtualScreenActivity.lastStart = -1;
                    virtualScreenActivity.lastEnd = -1;
                    virtualScreenActivity.talkBackService.updateTouchModeFlag(false);
                    return;
                } else {
                    // The substring and both bounds are read as arguments before the marks drop to
                    // -1 below.
                    VirtualScreenActivity.showEditDialog(virtualScreenActivity, virtualScreenActivity.text.substring(virtualScreenActivity.lastStart, virtualScreenActivity.lastEnd), virtualScreenActivity.lastStart, virtualScreenActivity.lastEnd);
                    virtualScreenActivity.lastEnd = -1;
                    virtualScreenActivity.lastStart = -1;
                    return;
                }
            }
            case 1: {
                int menuIndex = virtualScreenActivity.menuIndex;
                // A menuIndex of 1 or 4 leaves the flag on. Any other value turns it off,
                // including -1 when nothing was chosen.
                if (menuIndex == 1 || menuIndex == 4) {
                    return;
                }
                virtualScreenActivity.talkBackService.updateTouchModeFlag(false);
                return;
            }
            case 2: {
                int menuIndex = virtualScreenActivity.menuIndex;
                // In this mode it is 0 and 3 that leave the flag on.
                if (menuIndex == 0 || menuIndex == 3) {
                    return;
                }
                virtualScreenActivity.talkBackService.updateTouchModeFlag(false);
                return;
            }
            default:
                virtualScreenActivity.talkBackService.updateTouchModeFlag(false);
                return;
        }
    }
}
