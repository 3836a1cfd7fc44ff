/*
 * Handles the confirm button of the interests dialog. It builds a comma-terminated list of the
 * numbers of the checked boxes and stores that list and the typed text on the UserMainActivity. It
 * then opens a second, non-cancelable dialog that has an optional email field and a send-code
 * button. That dialog's confirm button passes the email field to NameEditDialogListener with
 * action 1, which opens the coins dialog next.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.DialogUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.UserMainActivity;

public final class InterestsDialogListener implements DialogInterface.OnClickListener {
    public final UserMainActivity activity;
    /**
     * The six boxes are numbered 1 to 6 in the order they are given to the constructor, and that
     * order fixes which number each box adds to the list.
     */
    public final CheckBox option1;
    public final CheckBox option2;
    public final CheckBox option3;
    public final CheckBox option4;
    public final CheckBox option5;
    public final CheckBox option6;
    public final EditText input;

    public InterestsDialogListener(UserMainActivity activity, CheckBox option1, CheckBox option2, CheckBox option3, CheckBox option4, CheckBox option5, CheckBox option6, EditText input) {
        this.activity = activity;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.option6 = option6;
        this.input = input;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Each checked box adds its number and a comma, so boxes 1 and 4 give "1,4,", and no
        // checked box gives an empty string; the trailing comma is kept.
        StringBuilder sb = new StringBuilder();
        if (this.option1.isChecked()) {
            sb.append("1,");
        }
        if (this.option2.isChecked()) {
            sb.append("2,");
        }
        if (this.option3.isChecked()) {
            sb.append("3,");
        }
        if (this.option4.isChecked()) {
            sb.append("4,");
        }
        if (this.option5.isChecked()) {
            sb.append("5,");
        }
        if (this.option6.isChecked()) {
            sb.append("6,");
        }
        String interests = sb.toString();
        UserMainActivity activity = this.activity;
        // The interest string goes into pendingEmail and the free text into pendingName, with the
        // field names as they stand.
        activity.pendingEmail = interests;
        activity.pendingName = this.input.getText().toString();

        // The layout is built in code: the email field with its hint sits above the send-code
        // button, and both are full width.
        LinearLayout linearLayout = new LinearLayout(activity.getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        EditText editText = new EditText(activity.getActivity());
        editText.setHint(R.string.email_optional);
        linearLayout.addView(editText, layoutParams);
        Button button = new Button(activity.getActivity());
        button.setText(R.string.send_code);
        linearLayout.addView(button, layoutParams);
        // Clicks on the send-code button go to ViewClickListener with code 9 on the same activity.
        button.setOnClickListener(new com.mivotro.reader.ViewClickListener(9, activity));
        // Because setCancelable(false) is set, back or an outside touch cannot close the dialog;
        // only confirm or the cancel button added by showWithNegativeButton, which has a null
        // listener, can close it.
        DialogUtils.showWithNegativeButton(new AlertDialog.Builder(activity.getActivity()).setTitle(R.string.interests).setView(linearLayout).setCancelable(false).setPositiveButton(R.string.confirm, new NameEditDialogListener(activity, editText, 1)), R.string.cancel, null);
    }
}
