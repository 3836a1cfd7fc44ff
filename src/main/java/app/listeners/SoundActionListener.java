/*
 * One instance is both the click listener for a pack detail button and, for kind 0, the
 * confirmation dialog's positive-button listener. That is why the delete request only goes out
 * from the second onClick, after confirmation. Likes and buzzes send their request straight away.
 * They pass the view and this listener to ApiClient, which handles the reply.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.adapter.ApiClient;
import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;
import app.util.DialogUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.SoundDownloadActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Buttons of a sound pack's detail dialog. 0 removes the user's own pack from the server after a
 * confirmation (CallbackDispatcher 18 reloads the user's list); 1 likes or unlikes it ("act" type
 * 0, answered by ApiClient kind 4); 2 buzzes or unbuzzes it ("act" type 1; ApiClient kind 5 follows
 * up with "act" type 2), as a language's vote buttons do.
 */
public final class SoundActionListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final SoundDownloadActivity activity;
    public final int index;
    public final long id;
    public final int kind;

    public SoundActionListener(SoundDownloadActivity activity, int index, long id, int kind) {
        this.activity = activity;
        this.index = index;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            // The message is the pack's "name" from activity.items at index, so that entry must
            // still be a Map with a CharSequence there. Cancel does nothing.
            DialogUtils.showWithNegativeButton(new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete_title)
                    .setMessage((CharSequence) ((Map) activity.items.get(index)).get("name"))
                    .setPositiveButton(R.string.ok, this), R.string.cancel, null);
        } else if (kind == 1) {
            // Only kind 1 likes; any kind other than 0 or 1 buzzes.
            AppHelper.requestAudioAction(id, 0, new ApiClient(view, 4, this));
        } else {
            AppHelper.requestAudioAction(id, 1, new ApiClient(view, 5, this));
        }
    }

    /** The removal was confirmed. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Posts the pack id as "aid" with action "del". The button argument is ignored because
        // only the positive button carries this listener.
        HashMap params = new HashMap();
        params.put("aid", id);
        AppHelper.postAuthorized("xz_audio.php", "del", params, new CallbackDispatcher(18, this));
    }
}
