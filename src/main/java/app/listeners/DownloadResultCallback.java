/*
 * Result callback for downloading one list row's package, used in up to two rounds. The first
 * result is the server's JSON reply; a valid URL starts a fetch into the cache directory, named by
 * kind and id. A language fetch reports back to this same object, marked by fetching, so the
 * second result is the local zip path, which is unpacked and shown. A sound fetch reports to
 * CallbackDispatcher 19 instead. Errors in either round end in a toast.
 */
package app.listeners;

import android.widget.Toast;

import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.ResultCallback;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.LangDownloadActivity;

import org.json.JSONObject;

import java.io.File;

/**
 * Reply to "info" for one list row ({code, data: URL of the zip}): the zip is fetched into the
 * cache. A language (kind 0) comes back here, is unpacked and shown by showDetailDialog; a sound
 * pack (kind 1) goes on to CallbackDispatcher 19, which unpacks and shows it.
 */
public final class DownloadResultCallback implements ResultCallback {
    public final BaseActivity activity;
    public final int index;
    public final long id;
    public final int kind;
    /** Set once the language file is being fetched, so the next result is its local path. */
    public boolean fetching;

    public DownloadResultCallback(BaseActivity activity, int index, long id, int kind) {
        this.activity = activity;
        this.index = index;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void result(String result) {
        // One object handles two replies in turn, the JSON info and then the local zip path; the
        // flag tells them apart and is cleared before use.
        if (fetching) {
            // The language file comes zipped, as it was uploaded: unpack it next to the zip.
            fetching = false;
            // The folder is named by id, so id 42 unpacks into cacheDir/lang_42, next to
            // lang_42.zip.
            File dir = new File(activity.getCacheDir(), "lang_" + id);
            File[] files = null;
            // A null result means the fetch gave no path; files stays null and the error toast
            // shows.
            if (result != null) {
                AppHelper.unzipSafely(result, dir.getPath());
                // The zip is removed once unpacked, and only the folder remains for the detail
                // dialog.
                new File(result).delete();
                files = dir.listFiles();
            }
            if (files == null || files.length == 0) {
                Toast.makeText(activity, R.string.text_download_error, Toast.LENGTH_SHORT).show();
            } else {
                // Only the first listed file is shown; when the zip holds several, which one comes
                // first depends on listFiles order.
                LangDownloadActivity.showDetailDialog((LangDownloadActivity) activity, index, id, files[0].getPath());
            }
            return;
        }
        JSONObject json = JsonUtil.parseJsonObject(result);
        String url = JsonUtil.getStringOr("data", json);
        // A missing code counts as -1, so a failed reply and one without a data URL both take the
        // error path.
        if (JsonUtil.getIntOr(json, "code", -1) != 0 || url == null) {
            Toast.makeText(activity, kind == 0 ? R.string.text_download_error : R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (kind == 0) {
            // Set before the fetch starts, so the next result is read as a path even if it arrives
            // at once.
            fetching = true;
            AppHelper.fetchResource(url, new File(activity.getCacheDir(), "lang_" + id + ".zip").getPath(), this);
        } else {
            // Sound packs do not come back here: CallbackDispatcher 19 receives this object and
            // the zip path.
            AppHelper.fetchResource(url, new File(activity.getCacheDir(), "sound_" + id + ".zip").getPath(), new CallbackDispatcher(19, this));
        }
    }
}
