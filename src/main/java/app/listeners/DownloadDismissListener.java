/*
 * Dismiss listener for a download detail dialog. It removes the temporary download, then does
 * per-kind cleanup: for languages it reloads the page if flagged, and for sounds it resets the
 * preview player and reloads if flagged. activity is typed Object and cast by kind, so the caller
 * must pair kind 0 with a LangDownloadActivity and any other kind with a SoundDownloadActivity.
 */
package app.listeners;

import android.content.DialogInterface;

import app.camera.ActionClickListener;

import com.mivotro.reader.settings.LangDownloadActivity;
import com.mivotro.reader.settings.SoundDownloadActivity;

import java.io.File;

/**
 * When a download detail dialog closes: deletes the downloaded file (0, language) or unpacked
 * folder (1, sound), stops a sound still playing, and reloads the current page when a vote
 * changed it.
 */
public final class DownloadDismissListener implements DialogInterface.OnDismissListener {
    public final Object activity;
    public final String path;
    public final int kind;

    public DownloadDismissListener(Object activity, String path, int kind) {
        this.activity = activity;
        this.path = path;
        this.kind = kind;
    }

    /**
     * Depth-first: children are deleted before their folder, since a non-empty folder cannot be
     * deleted. A plain file works too because listFiles returns null for it, and failed deletions
     * are ignored.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (path != null) {
            // A null path means there is nothing to delete.
            delete(new File(path));
        }
        // After a vote the current page is fetched again, through the page picker's own loader.
        if (kind == 0) {
            LangDownloadActivity act = (LangDownloadActivity) activity;
            if (act.refreshing) {
                // Cleared before reloading, so each vote causes a single reload.
                act.refreshing = false;
                // act.start is passed as the chosen item, so the page that was shown is loaded
                // again.
                new ActionClickListener(7, act).onClick(dialog, act.start);
            }
        } else {
            SoundDownloadActivity act = (SoundDownloadActivity) activity;
            if (act.player != null) {
                // reset stops any playback and returns the player to idle, ready for the next
                // preview.
                act.player.reset();
            }
            if (act.flag) {
                act.flag = false;
                new ActionClickListener(8, act).onClick(dialog, act.start);
            }
        }
    }
}
