/*
 * Handles dialog clicks for one sound pack in SoundManagerActivity; the pack is named by its
 * position in the activity's items list and lives as a folder under soundDir. Action 0 shares the
 * pack as a zip. Action 1 is the item menu, where the clicked row picks edit, rename, delete,
 * upload, export or share. Any other action is the confirmed delete, which removes the folder and
 * refreshes the list. The delete row opens a confirm dialog that wires a new listener of this
 * class with action 2, so a pack is deleted only after two clicks.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.JsonUtil;
import app.dallator.StatLogger;
import app.camera.CallbackDispatcher;
import app.util.DialogUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.SoundEditActivity;
import com.mivotro.reader.settings.SoundManagerActivity;

import java.io.File;

import org.json.JSONObject;

public final class SoundItemClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SoundManagerActivity activity;
    /**
     * The position in activity.items; the name is looked up each time a click arrives, not when
     * the listener is built.
     */
    public final int index;

    public SoundItemClickListener(SoundManagerActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        int index = this.index;
        SoundManagerActivity activity = this.activity;
        switch (action) {
            case 0:
                StatLogger.logEvent(3, 0, 7, -1, -1, null, null, null);
                try {
                    // A failure while zipping or sharing is shown as a toast with the exception
                    // message instead of being passed on.
                    AppHelper.shareZippedFile(activity, new File(activity.soundDir, (String) activity.items.get(index)).getAbsolutePath());
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                }
            case 1:
                // which is the clicked menu row: 0 edit, 1 rename, 2 delete, 3 upload, 4 export, 5
                // share; any other row does nothing.
                switch (which) {
                    case 0:
                        // The pack folder is handed to SoundEditActivity as a file Uri in the
                        // intent data.
                        activity.startActivity(new Intent(activity, SoundEditActivity.class).setData(Uri.fromFile(new File(activity.soundDir, (String) activity.items.get(index)))));
                        break;
                    case 1:
                        int indexBeforeRename = SoundManagerActivity.defaultIndex;
                        EditText editText = new EditText(activity);
                        editText.setText((CharSequence) activity.items.get(index));
                        // The field starts with the current name; the confirmed new name is
                        // handled by ItemDialogClickListener with action 2.
                        DialogUtils.showWithNegativeButton(new AlertDialog.Builder(activity).setTitle(R.string.name_prompt).setView(editText).setPositiveButton(R.string.ok, new ItemDialogClickListener(activity, index, editText, 2)), R.string.cancel, null);
                        break;
                    case 2:
                        int indexBeforeDelete = SoundManagerActivity.defaultIndex;
                        // The message shows the pack name; action 2 reaches the default branch of
                        // this method, which deletes the pack.
                        DialogUtils.showWithNegativeButton(new AlertDialog.Builder(activity).setTitle(R.string.delete_title).setMessage((CharSequence) activity.items.get(index)).setPositiveButton(R.string.ok, new SoundItemClickListener(activity, index, 2)), R.string.cancel, null);
                        break;
                    case 3:
                        // Uploading requires a stored token; without one, a toast asks the user to
                        // log in again and nothing is sent.
                        if (!CommonUtils.hasStoredToken(activity)) {
                            Toast.makeText(activity, R.string.relogin_too_old, Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // The pack folder must contain a file named config; if it does not,
                            // the same config_required toast is shown as for a missing key.
                            if (new File(new File(activity.soundDir, (String) activity.items.get(index)), "config").exists()) {
                                JSONObject json = JsonUtil.readJsonFile(new File(new File(activity.soundDir, (String) activity.items.get(index)), "config").getAbsolutePath());
                                String[] keys = {"focus", "focus_actionable", "clicked", "dialog", "window_state"};
                                // every key must be present before the pack is uploaded
                                for (int k = 0; k < 5; k++) {
                                    if (!json.has(keys[k])) {
                                        Toast.makeText(activity, R.string.config_required, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                StatLogger.logEvent(3, 0, 8, -1, -1, null, null, null);
                                // The upload result comes back through the CallbackDispatcher with
                                // code 20 that wraps this listener.
                                AppHelper.uploadAudio(new File(activity.soundDir, (String) activity.items.get(index)), new CallbackDispatcher(20, this));
                                break;
                            } else {
                                Toast.makeText(activity, R.string.config_required, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    case 4:
                        StatLogger.logEvent(3, 0, 9, -1, -1, null, null, null);
                        // The pack path is kept on the activity because the picker's result
                        // arrives later through onActivityResult with request code 6666.
                        activity.exportPath = new File(activity.soundDir, (String) activity.items.get(index)).getAbsolutePath();
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/zip");
                        // The pack name is suggested as the file title, and the user chooses where
                        // the zip goes.
                        intent.putExtra("android.intent.extra.TITLE", (String) activity.items.get(index));
                        activity.startActivityForResult(intent, 6666);
                        break;
                    case 5:
                        // This branch repeats action 0's share, including the toast when it fails.
                        StatLogger.logEvent(3, 0, 7, -1, -1, null, null, null);
                        try {
                            AppHelper.shareZippedFile(activity, new File(activity.soundDir, (String) activity.items.get(index)).getAbsolutePath());
                            break;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Toast.makeText(activity, e2.getMessage(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                }
                break;
            default:
                StatLogger.logEvent(3, 0, 10, -1, -1, null, null, null);
                // The folder is deleted before refreshList, so the refreshed list no longer holds
                // the entry at index.
                AppHelper.deleteRecursively(new File(activity.soundDir, (String) activity.items.get(index)));
                activity.refreshList();
                break;
        }
    }
}
