/*
 * Each instance is bound to one editor activity and a kind; it reads and writes the activity's
 * configJson, soundItems, soundDir and configModified directly, and also serves as the upload's
 * result callback.
 */
package listeners;

import android.view.View;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.ResultCallback;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.SoundEditActivity;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Buttons of the sound pack editor. 0 restores the default: every sound of the pack is unset and
 * the empty config is written. 1 uploads the pack to the server; it needs the config to name the
 * five sounds the server requires.
 */
public final class SoundEditClickListener implements View.OnClickListener, ResultCallback {
    public final SoundEditActivity activity;
    /**
     * 0 takes the reset path; every other value takes the upload path.
     */
    public final int kind;

    public SoundEditClickListener(SoundEditActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            // With the config emptied, the upload check below fails until the required sounds are
            // chosen again.
            activity.configJson = new JSONObject();
            // Each list item is a Map whose "value" entry is what the list shows; clearing it
            // keeps the list in step with the empty config.
            for (Object item : activity.soundItems) {
                ((Map) item).put("value", "");
            }
            activity.configModified = true;
            // The empty config is saved at once, so the reset holds without a later save.
            JsonUtil.writeJsonFile(new File(activity.soundDir, "config").getAbsolutePath(), activity.configJson);
            activity.soundAdapter.notifyDataSetChanged();
            return;
        }
        // Only presence is checked; a key mapped to an empty name still passes.
        String[] keys = {"focus", "focus_actionable", "clicked", "dialog", "window_state"};
        for (String key : keys) {
            if (!activity.configJson.has(key)) {
                Toast.makeText(activity, R.string.config_required, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The config is written before uploading so the uploaded folder carries the current
        // mapping.
        JsonUtil.writeJsonFile(new File(activity.soundDir, "config").getAbsolutePath(), activity.configJson);
        // The reply arrives later in result below.
        AppHelper.uploadAudio(activity.soundDir, this);
    }

    /** Reply of the upload. */
    @Override
    public final void result(String response) {
        JSONObject json = JsonUtil.parseJsonObject(response);
        // -1 is the fallback given to getIntOr; any code other than 0, this one included, shows
        // the failure text with the code appended, e.g. code 3 ends the message in "3".
        int code = JsonUtil.getIntOr(json, "code", -1);
        if (code == 0) {
            Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.upload_failed) + code, Toast.LENGTH_SHORT).show();
        }
    }
}
