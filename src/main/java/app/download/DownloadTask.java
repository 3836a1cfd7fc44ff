/*
 * Callback for the voice info list. It scans the parsed entries for one whose summary matches the
 * wanted voice and starts fetching that entry's package into a temporary file. The fetch's result
 * goes to an ApiClient of kind 0 that holds the matched entry and this task, so its fields carry
 * the target, destination and activity on to the next stage. When nothing matches, the user hears
 * an install-failed message instead.
 */
package app.download;

import app.adapter.ApiClient;
import app.dallator.AppHelper;
import app.dallator.ResultCallback;
import app.dallator.ResultInfo;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.UserMainActivity;

import java.io.File;

/**
 * Reply to "xz_tts_info.php info" when a restored voice has no local package: the voice's entry
 * is looked up by name and its zip fetched; ApiClient's default case then moves it to targetFile,
 * unpacks it into destinationPath and selects the voice.
 */
public final class DownloadTask implements ResultCallback {
    public final ResultInfo info;
    public final File targetFile;
    public final String destinationPath;
    public final UserMainActivity activity;

    public DownloadTask(ResultInfo info, File targetFile, String destinationPath, UserMainActivity activity) {
        this.info = info;
        this.targetFile = targetFile;
        this.destinationPath = destinationPath;
        this.activity = activity;
    }

    @Override
    public void result(String result) {
        // Each node of the parsed reply is cast to ResultInfo, so the reply must parse into a list
        // of those.
        for (Object node : AppHelper.parseResponse(result).nodes) {
            ResultInfo entry = (ResultInfo) node;
            // Matching compares summary, the voice name; the first match wins and ends the search.
            if (info.summary.equals(entry.summary)) {
                // Downloads to targetFile's path plus ".part", so targetFile itself appears only
                // once ApiClient moves the finished download; entry.extra holds the download
                // address.
                AppHelper.fetchResource(entry.extra, targetFile.getPath() + ".part", new ApiClient(entry, 0, this));
                return;
            }
        }
        // Reached only when no entry matched, which includes an empty list.
        AppHelper.announceText(activity.getString(R.string.engine_install_failed));
    }
}
