/*
 * Double-tap handler that marks a text range in the activity's editText in two steps. While
 * lastStart is negative, a double tap records the cursor as lastStart. The next double tap records
 * lastEnd and, if the end lies after the start, opens a seven-item edit menu. When that menu is
 * dismissed, SelectionDismissListener mode 0 reads lastStart, lastEnd and menuIndex back and
 * resets both marks to -1.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

public final class DoubleTapSelectionListener implements GestureDetector.OnDoubleTapListener {
    public final VirtualScreenActivity activity;

    public DoubleTapSelectionListener(VirtualScreenActivity virtualScreenActivity) {
        this.activity = virtualScreenActivity;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent e) {
        VirtualScreenActivity virtualScreenActivity = this.activity;
        if (virtualScreenActivity.lastStart < 0) {
            int selectionStart = virtualScreenActivity.editText.getSelectionStart();
            virtualScreenActivity.lastStart = selectionStart;
            // A negative selection start leaves lastStart negative, so the next double tap is
            // again treated as a first tap.
            if (selectionStart >= 0) {
                virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.selection_start_marked));
            }
        } else {
            int selectionEnd = virtualScreenActivity.editText.getSelectionEnd();
            virtualScreenActivity.lastEnd = selectionEnd;
            if (selectionEnd >= 0) {
                // An end at or before the start cannot close a range, so it becomes the new start.
                // For example, start 12 and a second tap at 5 give start 5, and the code waits for
                // another tap.
                if (virtualScreenActivity.lastStart >= selectionEnd) {
                    virtualScreenActivity.lastStart = selectionEnd;
                    virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.selection_start_marked));
                } else {
                    virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.selection_end_marked));
                    // Reset to -1 before the menu opens. SelectionDismissListener mode 0 acts on 5
                    // and 6, which are the positions of edit_selection and save_as_text_file in
                    // the item array below.
                    virtualScreenActivity.menuIndex = -1;
                    AlertDialog dialog = new AlertDialog.Builder(virtualScreenActivity).setTitle(R.string.act_edit_menu).setItems(new String[]{virtualScreenActivity.getString(R.string.act_copy_text), virtualScreenActivity.getString(R.string.append_copy), virtualScreenActivity.getString(R.string.copy_all), virtualScreenActivity.getString(R.string.act_cut_text), virtualScreenActivity.getString(R.string.delete), virtualScreenActivity.getString(R.string.edit_selection), virtualScreenActivity.getString(R.string.save_as_text_file)}, new VirtualScreenClickListener(virtualScreenActivity, 1)).setNegativeButton(R.string.cancel, null).create();
                    dialog.setOnDismissListener(new SelectionDismissListener(virtualScreenActivity, 0));
                    dialog.show();
                    // 200 ms after show(), DelayedAction mode 1 turns the touch-mode flag on and
                    // speaks menu_opened, provided the services are present.
                    new Handler().postDelayed(new DelayedAction(virtualScreenActivity, 1), 200L);
                }
            }
        }
        // Returning true consumes every double tap, whichever branch ran.
        return true;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
