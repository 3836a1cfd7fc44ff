/*
 * Handles reader dialog clicks: mode 0 jumps to the page at the clicked item's index, and any
 * other mode opens the system document picker.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.mivotro.reader.editmode.ReaderActivity;

public final class ReaderClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ReaderActivity activity;

    public ReaderClickListener(ReaderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int flag = mode;
        ReaderActivity target = activity;

        if (flag != 0) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is offered; the picked document comes back to the activity under
            // request code 1111.
            intent.setType("*/*");
            target.startActivityForResult(intent, 1111);
        } else {
            target.showPage(which);
        }
    }
}
