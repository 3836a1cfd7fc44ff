/*
 * Dialog button handler whose action is fixed at construction: 0 dismisses the dialog, and any
 * other value saves an empty clipboard history without dismissing.
 */
package app.camera;

import android.content.DialogInterface;

import app.dallator.AppHelper;

import java.util.ArrayList;

public final class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int action;

    public DialogClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch(this.action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                AppHelper.saveClipboardHistory(new ArrayList<>());
                break;
        }
    }
}
