/*
 * Handles clicks for several screens, with the branch picked by the action code given to the
 * constructor; the target callback and the data object are cast to a different type in each
 * branch. Action 0 reads a countdown form out of an AlertDialog, packs its values into a map and
 * posts it with the "set" request to xz_cd_data.php, with the reply going to a CallbackHandler
 * built around this listener. Action 1 shows a string split into sentences as a list dialog.
 * Action 2 plays the first phonetic sound of a dictionary entry. Action 3 opens the notice
 * black-list edit dialog, and any other code opens the white-list one.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.ResultCallback;
import app.camera.CallbackHandler;
import app.util.DialogUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.CountDownRecordActivity;
import com.mivotro.reader.settings.DictActivity;
import com.mivotro.reader.settings.NoticeBlackListActivity;
import com.mivotro.reader.settings.NoticeWhiteListActivity;

import java.util.HashMap;

import org.json.JSONObject;

public final class CountDownClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its type depends on action: an AlertDialog for 0, a String for 1, a JSONObject for 2 and an
     * ArrayAdapter for 3 and above.
     */
    public final Object data;
    /**
     * Cast per action: CountDownActivity for 0, a CallbackHandler whose target is a
     * CountDownRecordActivity for 1, DictActivity for 2, and the black-list or white-list activity
     * for the rest.
     */
    public final ResultCallback target;

    public CountDownClickListener(ResultCallback resultCallback, Object obj, int action) {
        this.action = action;
        this.target = resultCallback;
        this.data = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The exception from parseInt is swallowed, so an empty or non-numeric minute field sends
        // time as 0.
        int time = 0;
        int action = this.action;
        Object obj = this.data;
        ResultCallback resultCallback = this.target;
        switch (action) {
            case 0:
                CountDownActivity countDownActivity = (CountDownActivity) resultCallback;
                AlertDialog alertDialog = (AlertDialog) obj;
                String name = ((EditText) alertDialog.findViewById(R.id.editName)).getText().toString();
                EditText editText = (EditText) alertDialog.findViewById(R.id.txtMinute);
                try {
                    time = Integer.parseInt(editText.getText().toString());
                } catch (Exception e) {
                }
                // Maps the alert radio index to a value: index 0 gives 5, 2 gives 15, 3 gives 30,
                // and any other index, such as 1, gives 10.
                int checkedAlertIndex = CountDownActivity.getCheckedRadioIndex(alertDialog, R.id.rgAlert);
                int alert;
                if (checkedAlertIndex != 0) {
                    if (checkedAlertIndex != 2) {
                        alert = checkedAlertIndex != 3 ? 10 : 30;
                    } else {
                        alert = 15;
                    }
                } else {
                    alert = 5;
                }
                int mode = CountDownActivity.getCheckedRadioIndex(alertDialog, R.id.rgMode);
                boolean vibration = CountDownActivity.isDialogCheckBoxChecked(countDownActivity, alertDialog, R.id.cbVibration);
                // Starts at 1 and is set to 0 further down when the vibration box is unchecked.
                int vibrationValue = 1;
                boolean sound = CountDownActivity.isDialogCheckBoxChecked(countDownActivity, alertDialog, R.id.cbSound);
                boolean voice = CountDownActivity.isDialogCheckBoxChecked(countDownActivity, alertDialog, R.id.cbVoice);
                int type = CountDownActivity.getCheckedRadioIndex(alertDialog, R.id.rgVoiceType);
                // Money fields are sent as whole hundredths, and the int cast truncates: 2.5
                // becomes 250, and 0.999 becomes 99.9, which is cut to 99.
                int cost = (int) (CountDownActivity.getDialogFloat(countDownActivity, alertDialog, R.id.txtCost) * 100);
                int gain = (int) (CountDownActivity.getDialogFloat(countDownActivity, alertDialog, R.id.txtGet) * 100);
                CallbackHandler callbackHandler = new CallbackHandler(9, this);
                // The request map is keyed by the string literals below; checkbox states go in as
                // 1 or 0.
                HashMap hashMap = new HashMap();
                hashMap.put("name", name);
                DialogUtils.putPair(time, hashMap, "time", alert, "alert");
                if (!vibration) {
                    vibrationValue = 0;
                }
                DialogUtils.putPair(mode, hashMap, "mode", vibrationValue, "vibration");
                DialogUtils.putPair(sound ? 1 : 0, hashMap, "sound", voice ? 1 : 0, "voice");
                DialogUtils.putPair(type, hashMap, "type", cost, "cost");
                hashMap.put("get", gain);
                // The reply is handled by the CallbackHandler with code 9 that wraps this
                // listener.
                AppHelper.postAuthorized("xz_cd_data.php", "set", hashMap, callbackHandler);
                return;
            case 1:
                // Splits on the full-width full stop, so each sentence becomes one row; the items
                // listener is null, so the rows are for reading only.
                String[] split = ((String) obj).split("。");
                new AlertDialog.Builder((CountDownRecordActivity) ((CallbackHandler) resultCallback).target).setItems(split, null).setPositiveButton(R.string.ok, null).create().show();
                return;
            case 2:
                try {
                    DictActivity dictActivity = (DictActivity) resultCallback;
                    // Reads phonetic2, then its fsound array, then the first element; a missing
                    // key, an empty array or any JSON error is caught and printed, so nothing
                    // plays.
                    String string = JsonUtil.getJsonObject("phonetic2", (JSONObject) obj).getJSONArray("fsound").getString(0);
                    dictActivity.playAudio(string);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
                return;
            case 3:
                // Passes empty text, index -1 and the list adapter, the same arguments the
                // white-list branch uses.
                NoticeBlackListActivity.showEditDialog((NoticeBlackListActivity) resultCallback, "", -1, (ArrayAdapter) obj);
                return;
            // Covers every action code other than 0 to 3.
            default:
                NoticeWhiteListActivity.showEditDialog((NoticeWhiteListActivity) resultCallback, "", -1, (ArrayAdapter) obj);
                return;
        }
    }
}
