/*
 * Dialog click handler that splices the text typed in input into the activity's editText. It
 * replaces the range from start up to, but not including, end, then copies the result into the
 * activity's text field so the two match.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mivotro.reader.editmode.VirtualScreenActivity;

public final class ReplaceTextClickListener implements DialogInterface.OnClickListener {
    public final VirtualScreenActivity activity;
    public final int end;
    public final EditText input;
    public final int start;

    public ReplaceTextClickListener(VirtualScreenActivity virtualScreenActivity, int start, int end, EditText editText) {
        this.activity = virtualScreenActivity;
        this.start = start;
        this.end = end;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        VirtualScreenActivity virtualScreenActivity = this.activity;
        EditText editText = virtualScreenActivity.editText;
        StringBuilder sb = new StringBuilder(editText.getText());
        String replacement = this.input.getText().toString();
        // StringBuilder.replace clamps end to the length but throws if start is past the length or
        // past end. For example, "hello world" with 6, 11 and "there" becomes "hello there".
        editText.setText(sb.replace(this.start, this.end, replacement));
        virtualScreenActivity.text = virtualScreenActivity.editText.getText().toString();
    }
}
