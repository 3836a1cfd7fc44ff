/*
 * Dialog click handler with two modes chosen by constructor. The four-argument form (kind 2) takes
 * a picked sound file: it copies the file into the edited pack if it comes from elsewhere, updates
 * the row and configJson, saves the config, refreshes the list and plays the sound. The
 * five-argument form (kinds 0 and 1) takes text from an EditText and adds or replaces an entry in
 * an ArrayAdapter. Fields not used by a mode are left null.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.dallator.JsonUtil;

import com.mivotro.reader.settings.SoundEditActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * A file picked in the sound chooser becomes the sound of row which: a file from another pack is
 * copied into the edited pack first; the row and the pack's config get its name, the config file
 * is written and the sound is played.
 * Kinds 0/1 (notice black/white list): the accept button of an entry's string editor; a new
 * string (index below 0) is added unless present, an edited one replaces the old one in place.
 */
public final class FileChooserListener implements DialogInterface.OnClickListener {
    public final SoundEditActivity activity;
    public final String[] files;
    public final File dir;
    /**
     * The row: for kind 2 the sound row being set, for kinds 0 and 1 the list position being
     * edited, or a negative value for a new string.
     */
    public final int which;
    public final EditText editText;
    public final ArrayAdapter adapter;
    public final String old;
    public final int kind;

    public FileChooserListener(SoundEditActivity activity, String[] files, File dir, int which) {
        this.activity = activity;
        this.files = files;
        this.dir = dir;
        this.which = which;
        this.editText = null;
        this.adapter = null;
        this.old = null;
        this.kind = 2;
    }

    public FileChooserListener(int index, EditText editText, ArrayAdapter adapter, String old, int kind) {
        this.activity = null;
        this.files = null;
        this.dir = null;
        this.which = index;
        this.editText = editText;
        this.adapter = adapter;
        this.old = old;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        // Kinds 0 and 1 ignore position and use only the editor fields.
        if (kind != 2) {
            String text = editText.getText().toString();
            // Empty input leaves the list unchanged.
            if (text.isEmpty())
                return;
            if (which < 0) {
                // getPosition compares with equals, so an exact duplicate is skipped while "a" and
                // "A" are both kept.
                if (adapter.getPosition(text) < 0)
                    adapter.add(text);
            } else {
                // Removing and then inserting at which keeps the edited string in its row: with
                // [a, b, c], editing b at 1 to x gives [a, x, c]. remove drops the first entry
                // equal to old.
                adapter.remove(old);
                adapter.insert(text, which);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // position indexes the files array the chooser listed.
        String name = files[position];
        File file = new File(activity.soundDir, name);
        try {
            // Canonical paths resolve links and "..", so the same folder reached two ways is not
            // copied onto itself, and a file already in soundDir is used as is.
            if (!dir.getCanonicalPath().equals(activity.soundDir.getCanonicalPath())) {
                DownloadActionListener.copy(new File(dir, name), file);
            }
            Map item = (Map) activity.soundItems.get(which);
            item.put("value", name);
            // configJson is keyed by the row's "key": key "click" with file "tap.ogg" stores
            // "click": "tap.ogg".
            activity.configJson.put((String) item.get("key"), name);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A copy or JSON failure stops here: the config is not marked modified, written or
            // played. The row's value was already changed if only the JSON put failed.
            return;
        }
        // Marks the config as changed and saves it at once, then refreshes the list so the new
        // name shows and plays the chosen file as a preview.
        activity.configModified = true;
        JsonUtil.writeJsonFile(new File(activity.soundDir, "config").getAbsolutePath(), activity.configJson);
        activity.soundAdapter.notifyDataSetChanged();
        activity.playSound(file.getAbsolutePath());
    }
}
