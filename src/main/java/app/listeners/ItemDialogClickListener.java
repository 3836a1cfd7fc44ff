/*
 * Handles a tapped item in list dialogs on three screens, with kind selecting the screen and the
 * casts it uses. Kind 0 takes the tapped countdown entry from a list and posts its id with this
 * listener's position to the server. Kind 1 opens the tapped sound file from a name array. Any
 * other kind renames the item at position in SoundManagerActivity to the text of an EditText.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dallator.AppHelper;
import app.dallator.CountDownEntry;
import app.dallator.StatLogger;
import app.camera.CallbackHandler;
import app.util.DialogUtils;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.SoundEditActivity;
import com.mivotro.reader.settings.SoundManagerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class ItemDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity activity;
    /**
     * The list index or record id chosen when the dialog was built. Kind 0 sends it as rid, kind 1
     * passes it on, and the default kind uses it to pick the item to rename.
     */
    public final int position;
    public final Object data;

    public ItemDialogClickListener(BaseActivity parent, int index, Object dat, int flag) {
        kind = flag;
        activity = parent;
        position = index;
        data = dat;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity baseActivity = activity;
        Object data = this.data;
        int position = this.position;
        switch (kind) {
            case 0:
                // which indexes the list passed as data, so the list must be in the same order as
                // the dialog's items.
                CountDownEntry record = (CountDownEntry) ((List) data).get(which);
                int cid = record.countDownId;
                CallbackHandler callback = new CallbackHandler(12, this);
                String action = "set";
                HashMap<String, Object> params = new HashMap<>();
                // The stored position and the tapped entry's countDownId are passed to putPair
                // under the keys rid and cid.
                DialogUtils.putPair(position, params, "rid", cid, "cid");
                AppHelper.postAuthorized("xz_cd_record.php", action, params, callback);
                break;
            case 1:
                SoundEditActivity activityE = (SoundEditActivity) baseActivity;
                // The file name is taken from the data array at the tapped index and resolved
                // inside the sound directory.
                File forDialog = new File(AppHelper.getSoundDir(activityE), ((String[]) data)[which]);
                int defaultIndex = SoundEditActivity.defaultIndex;
                activityE.showFileDialog(forDialog, position);
                break;
            default:
                // The event is logged before the rename, whether or not the rename succeeds.
                StatLogger.logEvent(3, 0, 11, -1, -1, null, null, null);
                SoundManagerActivity managerActivity = (SoundManagerActivity) baseActivity;
                // The list refreshes only when renameTo succeeds. A failed rename, for example
                // when the target name already exists, gives no message.
                if (new File(managerActivity.soundDir, (String) managerActivity.items.get(position)).renameTo(
                        new File(managerActivity.soundDir, ((EditText) data).getText().toString()))) {
                    managerActivity.refreshList();
                }
                break;
        }
    }
}
