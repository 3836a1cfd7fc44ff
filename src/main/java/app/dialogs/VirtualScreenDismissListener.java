/*
 * When a virtual screen menu closes, announces it, clears the stored selection and runs a
 * follow-up chosen by the last menuIndex.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

public final class VirtualScreenDismissListener implements DialogInterface.OnDismissListener {
    public final VirtualScreenActivity activity;
    public final int start;

    public VirtualScreenDismissListener(VirtualScreenActivity activity, int start) {
        this.activity = activity;
        this.start = start;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        VirtualScreenActivity activity = this.activity;
        String resource = activity.getString(R.string.menu_closed);
        activity.speak(resource);
        // Setting both to -1 keeps an old selection from being reused by the next menu.
        activity.lastStart = -1;
        activity.lastEnd = -1;
        int flag = activity.menuIndex;

        // Continue with the action chosen in the menu that was just closed
        if (flag != 0) {
            // Index 0 opens the edit dialog with empty text and the cursor at start, 4 opens the
            // input dialog and 6 starts document creation. Any other index calls
            // updateTouchModeFlag(false).
            if (flag != 4) {
                if (flag != 6) {
                    activity.talkBackService.updateTouchModeFlag(false);
                } else {
                    VirtualScreenActivity.createDocument(activity, activity.text);
                }
            } else {
                VirtualScreenActivity.showInputDialog(activity);
            }
        } else {
            int start = this.start;
            VirtualScreenActivity.showEditDialog(activity, "", start, start);
        }
    }
}
