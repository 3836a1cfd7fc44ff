/*
 * Dialog button handler for the sound editor, keyed by kind and carrying the row position it acts
 * on. One kind reopens the file dialog on the edited pack, one asks where to take a file from, and
 * the last saves the pack's config. The source menu hands this listener to an ActionClickListener,
 * so the follow-up handler reaches the activity and row through its fields.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.camera.ActionClickListener;
import app.dallator.JsonUtil;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.SoundEditActivity;

import java.io.File;

/**
 * Buttons of the sound file chooser for row position. 0 ("pick", in the list of packs) goes back
 * to the edited pack's own files; 1 ("open") asks where to take a file from: another sound pack or
 * the system picker (ActionClickListener 10); 2 ("choose") writes the pack's config file.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final SoundEditActivity activity;
    public final int position;
    public final int kind;

    public ButtonClickListener(SoundEditActivity activity, int position, int kind) {
        this.activity = activity;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Shows the files of soundDir, the edited pack, for the same row position.
                activity.showFileDialog(activity.soundDir, position);
                break;
            case 1:
                // Two items: managing sounds from another pack, or opening the file manager.
                new AlertDialog.Builder(activity)
                        .setItems(new CharSequence[] {activity.getString(R.string.settings_manage_sounds),
                                activity.getString(R.string.file_manager_open)}, new ActionClickListener(10, this))
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
                break;
            default:
                // Writes the whole configJson to the file "config" in soundDir, replacing the
                // file's contents.
                JsonUtil.writeJsonFile(new File(activity.soundDir, "config").getAbsolutePath(), activity.configJson);
                Toast.makeText(activity, R.string.file_manager_save_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
