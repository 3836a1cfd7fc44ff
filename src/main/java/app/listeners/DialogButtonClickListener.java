/*
 * Handles a button click inside a custom AlertDialog for one of two screens, chosen by which
 * constructor built it. Kind 0 reads every field of a countdown edit dialog and posts the values,
 * with the entry's id if it has one, to the server. The CallbackDispatcher receives the reply.
 * Kind 1 dismisses a folder dialog and creates a folder named by the entered text under
 * SoundManagerActivity's soundDir. If that works it opens SoundEditActivity on the new folder; if
 * not it shows a toast.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.CountDownEntry;
import app.dallator.StatLogger;
import app.camera.CallbackDispatcher;
import app.util.DialogUtils;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.SoundEditActivity;
import com.mivotro.reader.settings.SoundManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseActivity activity;
    /**
     * Holds a CountDownEntry for kind 0 or the folder-name EditText for kind 1. onClick casts it
     * according to kind.
     */
    public final Object data;
    public final AlertDialog dialog;

    public DialogButtonClickListener(CountDownActivity parent, CountDownEntry data,
            AlertDialog dialog) {
        kind = 0;
        activity = parent;
        this.data = data;
        this.dialog = dialog;
    }

    // for SoundManagerActivity
    public DialogButtonClickListener(SoundManagerActivity parent, AlertDialog dialog,
            EditText txtFoldername) {
        kind = 1;
        this.activity = parent;
        this.dialog = dialog;
        this.data = txtFoldername;
    }

    @Override
    public final void onClick(View v) {
        int index;
        switch (kind) {
            case 0:
                // The entry's countDownId is negative for an entry not yet saved, which decides
                // whether cid is sent.
                index = ((CountDownEntry) data).countDownId;
                CountDownActivity parent = (CountDownActivity) activity;
                ArrayList<CountDownEntry> list = CountDownActivity.countDowns;

                String name = ((EditText) dialog.findViewById(R.id.editName)).getText().toString();
                EditText minuteField = dialog.findViewById(R.id.txtMinute);
                int minute = 0;
                // A blank or non-numeric minute field leaves minute at 0 instead of failing.
                try {
                    minute = Integer.parseInt(minuteField.getText().toString());
                } catch (Exception ignored) {
                }

                int n = CountDownActivity.getCheckedRadioIndex(dialog, R.id.rgAlert);
                switch (n) {
                    // default shares the case 1 label, so any index other than 0, 2 or 3 gives 10.
                    // Index 0 gives 5, 2 gives 15 and 3 gives 30.
                    default:
                    case 1:
                        n = 10;
                        break;
                    case 0:
                        n = 5;
                        break;
                    case 2:
                        n = 15;
                        break;
                    case 3:
                        n = 30;
                        break;
                }
                int alert = n;

                // Unlike alert, mode and voiceType are sent as raw radio indexes.
                int mode = CountDownActivity.getCheckedRadioIndex(dialog, R.id.rgMode);

                int vibration = CountDownActivity.isDialogCheckBoxChecked(parent, dialog,
                        R.id.cbVibration) ? 1 : 0;
                int sound = CountDownActivity.isDialogCheckBoxChecked(parent, dialog,
                        R.id.cbSound) ? 1 : 0;
                int voice = CountDownActivity.isDialogCheckBoxChecked(parent, dialog,
                        R.id.cbVoice) ? 1 : 0;

                int voiceType = CountDownActivity.getCheckedRadioIndex(dialog, R.id.rgVoiceType);

                // Amounts are scaled by 100 and truncated toward zero by the int cast. For
                // example, 12.5 is sent as 1250.
                int cost = (int) (CountDownActivity.getDialogFloat(parent, dialog, R.id.txtCost) * 100);
                int get = (int) (CountDownActivity.getDialogFloat(parent, dialog, R.id.txtGet) * 100);

                // The dialog is not dismissed here. The server reply goes through this dispatcher,
                // built with code 12 and this listener.
                CallbackDispatcher cb = new CallbackDispatcher(12, this);
                HashMap<String, Object> map = new HashMap<>();
                // a negative id means the entry has no id yet
                if (index >= 0) {
                    map.put("cid", index);
                }
                map.put("name", name);
                map.put("time", minute);
                DialogUtils.putPair(alert, map, "alert", mode, "mode");
                DialogUtils.putPair(vibration, map, "vibration", sound, "sound");
                DialogUtils.putPair(voice, map, "voice", voiceType, "type");
                DialogUtils.putPair(cost, map, "cost", get, "get");
                AppHelper.postAuthorized("xz_cd_data.php", "set", map, cb);
                break;
            default:
                // The dialog closes first, whatever happens next.
                dialog.dismiss();
                EditText et = (EditText) data;
                // A name equal to the default folder text is skipped, so nothing is created and no
                // message is shown.
                if (!et.getText().toString().equals(activity.getString(R.string.sound_folder_in))) {
                    SoundManagerActivity manager = (SoundManagerActivity) activity;
                    File created = new File(manager.soundDir, et.getText().toString());
                    // mkdirs also returns false when the folder already exists, so a duplicate
                    // name shows the error toast.
                    if (created.mkdirs()) {
                        StatLogger.logEvent(3, 0, 4, -1, -1, null, null, null);
                        Intent intent = new Intent(manager, SoundEditActivity.class);
                        // The new folder reaches SoundEditActivity as a file URI in the intent's
                        // data.
                        manager.startActivity(intent.setData(Uri.fromFile(created)));
                    } else {
                        Toast.makeText(manager, R.string.sound_folder_in_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                break;
        }
    }
}
