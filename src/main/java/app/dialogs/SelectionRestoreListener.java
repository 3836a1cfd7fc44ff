package app.dialogs;

import android.content.DialogInterface;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

/**
 * Dismiss handler for the two-finger edit menu. Clears the double-tap marks and, when the menu was
 * cancelled, restores the selection captured before it opened.
 */
public final class SelectionRestoreListener implements DialogInterface.OnDismissListener {
    public final VirtualScreenActivity activity;
    public final int end;
    public final int start;

    public SelectionRestoreListener(VirtualScreenActivity virtualScreenActivity, int start, int end) {
        this.activity = virtualScreenActivity;
        this.start = start;
        this.end = end;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        int end = this.end;
        VirtualScreenActivity virtualScreenActivity = this.activity;
        virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.menu_closed));
        virtualScreenActivity.lastStart = -1;
        virtualScreenActivity.lastEnd = -1;
        int menuIndex = virtualScreenActivity.menuIndex;
        try {
            // A choice keeps the selection it set (go to start or end).
            if (menuIndex == -1) {
                virtualScreenActivity.editText.setSelection(this.start, end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 0 opens an empty edit dialog at end, which inserts at the cursor. Index 4 opens
        // the input dialog and index 5 makes a document from the whole text. Only other choices
        // leave touch mode.
        if (menuIndex == 0) {
            VirtualScreenActivity.showEditDialog(virtualScreenActivity, "", end, end);
            return;
        }
        if (menuIndex == 4) {
            VirtualScreenActivity.showInputDialog(virtualScreenActivity);
        } else {
            if (menuIndex != 5) {
                virtualScreenActivity.talkBackService.updateTouchModeFlag(false);
                return;
            }
            VirtualScreenActivity.createDocument(virtualScreenActivity, virtualScreenActivity.text);
        }
    }
}
