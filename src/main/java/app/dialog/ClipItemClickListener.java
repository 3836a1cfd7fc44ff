/*
 * Handles the long-press menu of one clipboard history entry. index is the entry's position in the
 * stored history, and kind tells which of the two menus built by ClipboardDialogController it
 * serves. Both branches first dismiss the history dialog, then act on the tapped row.
 */
package app.dialog;

import android.content.DialogInterface;

import com.mivotro.reader.TalkBackService;

import java.util.ArrayList;

import app.dallator.AppHelper;

public final class ClipItemClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final ClipboardDialogController owner;
    public final int index;

    public ClipItemClickListener(ClipboardDialogController owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ClipboardDialogController controller = owner;
                TalkBackService service = controller.service;
                controller.dialog.dismiss();
                int index = this.index;
                // Rows of the kind 0 menu: 0 delete, 1 open in the virtual screen, 2 link menu, 3
                // share, 4 cancel. Row 4 matches no branch, so only the dismissal happens.
                if (which != 0) {
                    if (which == 1) {
                        ClipboardDialogController.openInVirtualScreen(controller, index);
                    } else if (which == 2) {
                        new LinkMenu(service,
                                (String) AppHelper.loadClipboardHistory().get(index)).show();
                    } else if (which == 3) {
                        ClipboardDialogController.shareText(service,
                                (String) AppHelper.loadClipboardHistory().get(index));
                    }
                } else {
                    // Deletion changes the stored history only when AppHelper.accessService is
                    // set, but the history dialog is rebuilt either way. The removal uses the
                    // position captured at long-press time.
                    if (AppHelper.accessService != null) {
                        ArrayList<String> history = AppHelper.loadClipboardHistory();
                        history.remove(index);
                        AppHelper.saveClipboardHistory(history);
                    }
                    controller.showClipboardDialog();
                }
                break;
            default:
                ClipboardDialogController controller2 = owner;
                controller2.dialog.dismiss();
                int index2 = this.index;
                // The kind 1 menu has no link row, so its rows are 0 delete, 1 virtual screen, 2
                // share, 3 cancel.
                if (which != 0) {
                    if (which == 1) {
                        ClipboardDialogController.openInVirtualScreen(controller2, index2);
                    } else if (which == 2) {
                        ClipboardDialogController.shareText(controller2.service,
                                (String) AppHelper.loadClipboardHistory().get(index2));
                    }
                } else {
                    if (AppHelper.accessService != null) {
                        ArrayList<String> history = AppHelper.loadClipboardHistory();
                        history.remove(index2);
                        AppHelper.saveClipboardHistory(history);
                    }
                    controller2.showClipboardDialog();
                }
                break;
        }
    }
}
