/*
 * Handles the buttons of a download detail dialog for one list row. Two constructors set it up:
 * one with the path of a downloaded file or folder, and one with the dialog itself for deletion.
 * onClick reads the row's name from the activity's items list, then either confirms a deletion or
 * copies the download into the language or sound folder under that name. copy is also used by
 * FileChooserListener to bring a sound file into the edited pack.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.camera.AppSettings;
import app.dallator.AppHelper;
import app.dallator.TranslatedResources;
import app.dialogs.ActionClickListener;
import app.util.DialogUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.SoundDownloadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Buttons of a download detail dialog. Kind 1 applies a language: the downloaded file is copied
 * into the language folder under the row's name, selected and loaded. Kind 2 keeps a sound pack:
 * the unpacked folder is copied into the sound folder under the row's name. The copies are needed
 * because the dialog's dismiss listener deletes the downloaded files. The four-argument form is
 * "delete" for the user's own language: it closes the dialog and asks to confirm.
 */
public final class DownloadActionListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final AlertDialog dialog;
    /**
     * Row index into the activity's items list; each row is a Map with a "name" key.
     */
    public final int index;
    /**
     * The downloaded language file or the unpacked sound folder; null for the delete form.
     */
    public final String path;
    public final long id;
    public final int kind;

    public DownloadActionListener(BaseActivity activity, int index, String path, long id, int kind) {
        this.activity = activity;
        this.dialog = null;
        this.index = index;
        this.path = path;
        this.id = id;
        this.kind = kind;
    }

    public DownloadActionListener(BaseActivity activity, AlertDialog dialog, int index, long id) {
        this.activity = activity;
        this.dialog = dialog;
        this.index = index;
        this.path = null;
        this.id = id;
        this.kind = 0;
    }

    /**
     * Recursive copy. A folder is recreated under to, and each file is streamed in 8 KB chunks,
     * overwriting an existing file of the same name. A folder whose listing fails copies nothing
     * beneath it.
     */
    public static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    copy(new File(from, name), new File(to, name));
                }
            }
            return;
        }
        // Both streams close even when a read or write throws, and the IOException passes up to
        // the caller.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // kind decides the cast: kind 2 needs a SoundDownloadActivity, kinds 0 and 1 a
        // LangDownloadActivity, and a mismatch throws ClassCastException.
        List items = kind == 2 ? ((SoundDownloadActivity) activity).items : ((LangDownloadActivity) activity).items;
        // The row's name becomes the file or folder name at the destination, so a row named "fr"
        // lands as "fr" in the language folder.
        String name = (String) ((Map) items.get(index)).get("name");
        if (kind == 0) {
            // Dismissing first runs the dialog's dismiss listener before the confirmation appears.
            dialog.dismiss();
            DialogUtils.showWithNegativeButton(new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_download_chapter_confirmation)
                    .setMessage(name)
                    .setPositiveButton(R.string.confirm_positive, new ActionClickListener(index, 3, activity)),
                    R.string.confirm_negative, null);
            return;
        }
        try {
            if (kind == 1) {
                copy(new File(path), new File(AppHelper.getLangDir(activity), name));
                // Selected only after the copy has finished, since a failed copy throws before
                // this line.
                AppSettings.setCustomLang(name);
                TranslatedResources.reload(activity);
                Toast.makeText(activity, R.string.text_import_translations_done, Toast.LENGTH_SHORT).show();
            } else {
                copy(new File(path), new File(AppHelper.getSoundDir(activity), name));
                Toast.makeText(activity, R.string.sound_manager_import_success, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // A failure in any file of the copy ends here with the toast for this kind, and the
            // language is not selected.
            e.printStackTrace();
            Toast.makeText(activity, kind == 1 ? R.string.text_import_translations_error : R.string.sound_manager_import_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
