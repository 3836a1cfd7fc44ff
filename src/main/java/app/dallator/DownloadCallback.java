/*
 * Parses the server reply and checks that code is 0 and that data holds a URL. On success it
 * downloads that zip into the app cache and passes this object to CallbackDispatcher for the next
 * step. Any other reply only shows a short failure toast.
 */
package app.dallator;

import android.content.Context;
import android.widget.Toast;

import app.camera.CallbackDispatcher;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.BaseActivity;

import java.io.File;

/**
 * Reply to "load" of a backed-up language set (kind 0) or sound package (kind 1): {code, data:
 * URL of the saved zip}. The zip is fetched into the cache and unpacked into file by
 * CallbackDispatcher (26 also reloads the translations; 25 has no case of its own and takes the
 * plain unzip).
 */
public final class DownloadCallback implements ResultCallback {
    public final Context context;
    public final File file;
    public final int kind;

    public DownloadCallback(BaseActivity context, File file, int kind) {
        this.context = context;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void result(String result) {
        org.json.JSONObject json = JsonUtil.parseJsonObject(result);
        String url = JsonUtil.getStringOr("data", json);
        // A reply that does not parse gives a null json, so getIntOr returns -1 and the toast
        // shows; code 0 with a missing or JSON-null data fails the same way.
        if (JsonUtil.getIntOr(json, "code", -1) != 0 || url == null) {
            Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cache name carries the kind, so kind 0 and kind 1 get restore_0.zip and
        // restore_1.zip and never overwrite each other.
        String zip = new File(context.getCacheDir(), "restore_" + kind + ".zip").getPath();
        // Every kind other than 0 maps to 25.
        AppHelper.fetchResource(url, zip, new CallbackDispatcher(kind == 0 ? 26 : 25, this));
    }
}
