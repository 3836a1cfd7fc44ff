package app.listeners;

import android.content.DialogInterface;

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
 */
public final class FileChooserListener implements DialogInterface.OnClickListener {
    public final SoundEditActivity activity;
    public final String[] files;
    public final File dir;
    public final int which;

    public FileChooserListener(SoundEditActivity activity, String[] files, File dir, int which) {
        this.activity = activity;
        this.files = files;
        this.dir = dir;
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        String name = files[position];
        File file = new File(activity.soundDir, name);
        try {
            if (!dir.getCanonicalPath().equals(activity.soundDir.getCanonicalPath())) {
                DownloadActionListener.copy(new File(dir, name), file);
            }
            Map item = (Map) activity.soundItems.get(which);
            item.put("value", name);
            activity.configJson.put((String) item.get("key"), name);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return;
        }
        activity.configModified = true;
        JsonUtil.writeJsonFile(new File(activity.soundDir, "config").getAbsolutePath(), activity.configJson);
        activity.soundAdapter.notifyDataSetChanged();
        activity.playSound(file.getAbsolutePath());
    }
}
