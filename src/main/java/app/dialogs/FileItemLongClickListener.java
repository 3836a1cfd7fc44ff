/*
 * Turns a long press on a history list item into a confirmation dialog whose OK button deletes
 * that file through ActionClickListener mode 0.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.ReaderActivity;

import app.util.DialogUtils;

import java.util.ArrayList;

public final class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ReaderActivity activity;
    /**
     * paths and keys run parallel to the list rows: the same index gives the file path to delete
     * and the history key to drop.
     */
    public final ArrayList paths;
    public final ArrayList keys;
    public final AlertDialog dialog;

    public FileItemLongClickListener(ReaderActivity activity, ArrayList paths, ArrayList keys, AlertDialog dialog) {
        this.activity = activity;
        this.paths = paths;
        this.keys = keys;
        this.dialog = dialog;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {
        // Ask for confirmation before deleting the long-pressed file
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_file_title)
                .setPositiveButton(R.string.ok, new ActionClickListener(pos, 0, this));
        DialogUtils.showWithNegativeButton(builder, R.string.cancel, null);
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
