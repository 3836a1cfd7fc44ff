/*
 * Handles confirm for two name-related dialogs of UserMainActivity, with the branch picked by
 * action. Action 0 posts a non-empty name with the "setname" request to xz_score.php through an
 * ApiClient with code 7. Any other action takes the field text, which may be empty, and opens a
 * non-cancelable coins info dialog whose confirm button passes that text to ChoiceClickListener
 * with code 8.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import app.adapter.ApiClient;
import app.dallator.AppHelper;

import app.dialog.ChoiceClickListener;
import app.util.DialogUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.UserMainActivity;

import java.util.HashMap;

public final class NameEditDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final UserMainActivity activity;
    public final EditText text;

    public NameEditDialogListener(UserMainActivity activity, EditText editText, int action) {
        this.action = action;
        this.activity = activity;
        this.text = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        String text;
        String name;
        int action = this.action;
        EditText editText = this.text;
        switch (action) {
            case 0:
                // If the field is empty, nothing is sent and the dialog simply closes.
                if (!TextUtils.isEmpty(editText.getText())) {
                    text = editText.getText().toString();
                    // The ApiClient keeps this listener and the submitted name along with reply
                    // code 7.
                    ApiClient taskHandler = new ApiClient(this, text, 7, false);
                    HashMap hashMap = new HashMap();
                    hashMap.put("name", text);
                    AppHelper.postAuthorized("xz_score.php", "setname", hashMap, taskHandler);
                    return;
                }
                return;
            default:
                name = editText.getText().toString();
                int initialState = UserMainActivity.initialState;
                UserMainActivity userMainActivity = this.activity;
                // The negative button is labelled retry but has a null listener, so it only
                // dismisses the dialog.
                DialogUtils.showWithNegativeButton(new AlertDialog.Builder(userMainActivity.getActivity()).setMessage(R.string.coins_info).setCancelable(false).setPositiveButton(R.string.confirm, new ChoiceClickListener(userMainActivity, 8, name)), R.string.retry, null);
                return;
        }
    }
}
