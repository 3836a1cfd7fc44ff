/*
 * Handles clicks on the buttons of SoundManagerActivity, with the branch chosen by action. Action
 * 0 opens an add dialog built in code, which has a name field and its own OK and cancel buttons.
 * Action 1 opens SoundDownloadActivity. Any other action opens the system picker for a zip file,
 * and the result returns to the activity with request code 5555.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dallator.StatLogger;
import app.dialog.TextChangeListener;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.SoundDownloadActivity;
import com.mivotro.reader.settings.SoundManagerActivity;

public final class SoundManagerClickListener implements View.OnClickListener {
    public final int action;
    public final SoundManagerActivity activity;

    public SoundManagerClickListener(SoundManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        SoundManagerActivity activity = this.activity;
        switch (action) {
            case 0:
                int defaultIndex = SoundManagerActivity.defaultIndex;
                StatLogger.logEvent(3, 0, 3, -1, -1, null, null, null);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(activity);
                textView.setText(R.string.sound_name);
                linearLayout.addView(textView);
                EditText editText = new EditText(activity);
                linearLayout.addView(editText);
                // The OK button starts disabled; the TextChangeListener with code 1, attached at
                // the end, receives this button.
                Button button = new Button(activity);
                button.setText(R.string.ok);
                button.setEnabled(false);
                linearLayout.addView(button);
                Button button2 = new Button(activity);
                button2.setText(R.string.cancel);
                linearLayout.addView(button2);
                // The builder gets no buttons, so the two plain buttons in the layout close the
                // dialog. Their listeners are set after create() because both take the dialog
                // object.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.add).setView(linearLayout).create();
                dialog.show();
                button.setOnClickListener(new DialogButtonClickListener(activity, dialog, editText));
                button2.setOnClickListener(new DialogDismissClickListener(dialog, 2));
                editText.addTextChangedListener(new TextChangeListener(1, button));
                break;
            case 1:
                activity.startActivity(new Intent(activity, SoundDownloadActivity.class));
                break;
            default:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                // With the OPENABLE category, the picker offers only content that can be opened as
                // a stream.
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/zip");
                activity.startActivityForResult(intent, 5555);
                break;
        }
    }
}
