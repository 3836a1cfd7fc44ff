/*
 * Handles dialog clicks for UserMainActivity with two actions. Action 0 logs out: it shows a tip,
 * posts the "logout" request to xz_login.php with the activity as the callback, clears the stored
 * login token, user name and email, and then finishes the activity. Any other action opens the
 * first interests dialog, with six checkboxes and a free text field that are handed to
 * InterestsDialogListener.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dallator.AppHelper;
import app.dallator.TokenStore;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.UserMainActivity;

import java.util.HashMap;

public final class UserMainDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final UserMainActivity activity;

    public UserMainDialogListener(UserMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        UserMainActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.tipText(activity.getString(R.string.loggingout));
                // Local credentials are wiped right after the request is posted, without waiting
                // for a reply, and the activity finishes at once.
                AppHelper.postAuthorized("xz_login.php", "logout", new HashMap(), activity.getActivity());
                // Empty strings are stored, so the keys stay present with blank values.
                TokenStore.saveLoginToken(activity.getActivity(), "");
                AppHelper.putStringPref(activity.getActivity(), "KEY_USER_NAME", "");
                AppHelper.putStringPref(activity.getActivity(), "KEY_USER_EMAIL", "");
                activity.finish();
                return;
            default:
                int initialState = UserMainActivity.initialState;
                LinearLayout linearLayout = new LinearLayout(activity.getActivity());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The order matters: InterestsDialogListener numbers the boxes 1 to 6 in the order
                // they are passed, so english is 1 and living is 6.
                CheckBox box1 = activity.addCheckBox(linearLayout, layoutParams, activity.getString(R.string.english));
                CheckBox box2 = activity.addCheckBox(linearLayout, layoutParams, activity.getString(R.string.math));
                CheckBox box3 = activity.addCheckBox(linearLayout, layoutParams, activity.getString(R.string.computer_science));
                CheckBox box4 = activity.addCheckBox(linearLayout, layoutParams, activity.getString(R.string.money));
                CheckBox box5 = activity.addCheckBox(linearLayout, layoutParams, activity.getString(R.string.games));
                CheckBox box6 = activity.addCheckBox(linearLayout, layoutParams, activity.getString(R.string.living));
                // The text field has no hint; its text becomes pendingName when the dialog is
                // confirmed.
                EditText editText = new EditText(activity.getActivity());
                linearLayout.addView(editText, layoutParams);
                // The dialog is not cancelable, so it closes only through confirm or the cancel
                // button, which has a null listener.
                new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.interests).setView(linearLayout).setCancelable(false).setPositiveButton(R.string.confirm, new InterestsDialogListener(activity, box1, box2, box3, box4, box5, box6, editText)).setNegativeButton(R.string.cancel, null).create().show();
                return;
        }
    }
}
