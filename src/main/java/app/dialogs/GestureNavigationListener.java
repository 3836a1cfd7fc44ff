/*
 * Turns flings on the activity's editText into reading and editing commands, once a down has been
 * seen. Direction comes from the axis with the larger velocity and from the finger travel between
 * the two events, each measured against a tenth of the editText width. The pointerCount left by
 * TouchGestureListener picks between single-finger reading steps and two-finger actions: edit
 * menus, showing the menu or finishing, and cycling granularity through 0, 1 and 2. A show-press
 * spells the selection.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

/**
 * Fling handling for the virtual screen. pointerCount is stored by the touch listener, so 2 means a
 * two-finger gesture.
 */
public final class GestureNavigationListener implements GestureDetector.OnGestureListener {
    public final VirtualScreenActivity activity;
    /**
     * Set by onDown; onFling ignores every fling until this is true.
     */
    public boolean downSeen;

    public GestureNavigationListener(VirtualScreenActivity virtualScreenActivity) {
        this.activity = virtualScreenActivity;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
        this.downSeen = true;
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (this.downSeen) {
            float absX = Math.abs(velocityX);
            float absY = Math.abs(velocityY);
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            VirtualScreenActivity virtualScreenActivity = this.activity;
            // Both minimums come from the width, so a 1080 px wide editText needs 108 px of travel
            // on either axis.
            int minSwipeX = virtualScreenActivity.editText.getWidth() / 10;
            int minSwipeY = virtualScreenActivity.editText.getWidth() / 10;
            // A right fling: horizontal velocity dominates and the finger moved more than
            // minSwipeX to the right.
            if (absY < absX && x > minSwipeX) {
                if (virtualScreenActivity.pointerCount == 2) {
                    // With no originalText the menu has six items, and a cancel restores the
                    // pre-menu selection on dismiss. Otherwise a seven-item menu is used.
                    if (virtualScreenActivity.originalText == null) {
                        int selectionStart = virtualScreenActivity.editText.getSelectionStart();
                        int selectionEnd = virtualScreenActivity.editText.getSelectionEnd();
                        // -1 means nothing chosen. SelectionRestoreListener treats -1 as a cancel
                        // and puts back the selectionStart and selectionEnd captured just above.
                        // It acts on 0, 4 and 5, which are the positions of insert_text,
                        // sound_folder_in and save_as_text_file below.
                        virtualScreenActivity.menuIndex = -1;
                        AlertDialog dialog = new AlertDialog.Builder(virtualScreenActivity).setTitle(R.string.act_edit_menu).setItems(new String[]{virtualScreenActivity.getString(R.string.insert_text), virtualScreenActivity.getString(R.string.clear_text), virtualScreenActivity.getString(R.string.go_to_start), virtualScreenActivity.getString(R.string.go_to_end), virtualScreenActivity.getString(R.string.sound_folder_in), virtualScreenActivity.getString(R.string.save_as_text_file)}, new VirtualScreenClickListener(virtualScreenActivity, 4)).setNegativeButton(R.string.cancel, null).create();
                        dialog.setOnDismissListener(new SelectionRestoreListener(virtualScreenActivity, selectionStart, selectionEnd));
                        dialog.show();
                        // Mode 4 falls into DelayedAction's shared default path, giving the same
                        // menu_opened announcement as mode 0.
                        new Handler().postDelayed(new DelayedAction(virtualScreenActivity, 4), 200L);
                        return true;
                    }
                    virtualScreenActivity.menuIndex = -1;
                    // Only the start is captured in this branch, and VirtualScreenDismissListener
                    // receives it alone.
                    int selectionStart = virtualScreenActivity.editText.getSelectionStart();
                    AlertDialog dialog = new AlertDialog.Builder(virtualScreenActivity).setTitle(R.string.act_edit_menu).setItems(new String[]{virtualScreenActivity.getString(R.string.insert_text), virtualScreenActivity.getString(R.string.clear_text), virtualScreenActivity.getString(R.string.go_to_start), virtualScreenActivity.getString(R.string.go_to_end), virtualScreenActivity.getString(R.string.sound_folder_in), virtualScreenActivity.getString(R.string.save_to_clipboard), virtualScreenActivity.getString(R.string.save_as_text_file)}, new VirtualScreenClickListener(virtualScreenActivity, 0)).setNegativeButton(R.string.cancel, null).create();
                    dialog.setOnDismissListener(new VirtualScreenDismissListener(virtualScreenActivity, selectionStart));
                    dialog.show();
                    new Handler().postDelayed(new DelayedAction(virtualScreenActivity, 0), 200L);
                    return true;
                }
                // A single-finger right fling steps forward one character and speaks it.
                virtualScreenActivity.speak(virtualScreenActivity.readNextCharacter());
                return true;
            }
            // A left fling mirrors the right one. With two fingers it shows the menu while editing
            // and otherwise finishes the activity.
            if (absY < absX && x < (-minSwipeX)) {
                if (virtualScreenActivity.pointerCount == 2) {
                    if (virtualScreenActivity.editing) {
                        virtualScreenActivity.showMenu();
                    } else {
                        virtualScreenActivity.finish();
                    }
                } else {
                    virtualScreenActivity.speak(virtualScreenActivity.readPreviousCharacter());
                }
                return true;
            }
            // Upward fling: vertical velocity at least matches horizontal, and the finger rose
            // more than minSwipeY.
            if (absX <= absY) {
                if (y < (-minSwipeY)) {
                    if (virtualScreenActivity.pointerCount != 2) {
                        virtualScreenActivity.speak(VirtualScreenActivity.selectPreviousUnit(virtualScreenActivity));
                    } else {
                        // Two fingers step granularity down with wraparound: 0 becomes -1, which
                        // is reset to 2. The spoken string therefore goes unit_line, unit_page,
                        // unit_phrase, unit_line.
                        int previous = virtualScreenActivity.granularity - 1;
                        virtualScreenActivity.granularity = previous;
                        if (previous < 0) {
                            virtualScreenActivity.granularity = 2;
                        }
                        int current = virtualScreenActivity.granularity;
                        if (current == 0) {
                            virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.unit_line));
                        } else if (current == 1) {
                            virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.unit_phrase));
                        } else if (current == 2) {
                            virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.unit_page));
                        }
                    }
                    return true;
                }
            }
            // Downward flings need a stricter shape: horizontal velocity at most half the
            // vertical, and travel beyond minSwipeY downward. Anything else ends here with no
            // effect, including a diagonal fling or a vertical one too short to count.
            if (absX > absY / 2.0f || y <= minSwipeY) {
                return true;
            }
            if (virtualScreenActivity.pointerCount != 2) {
                virtualScreenActivity.speak(VirtualScreenActivity.selectNextUnit(virtualScreenActivity));
            } else {
                // Downward steps run the other way: 2 wraps to 0, so the cycle is unit_line,
                // unit_phrase, unit_page.
                int next = virtualScreenActivity.granularity + 1;
                virtualScreenActivity.granularity = next;
                if (next > 2) {
                    virtualScreenActivity.granularity = 0;
                }
                int current = virtualScreenActivity.granularity;
                if (current == 0) {
                    virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.unit_line));
                } else if (current == 1) {
                    virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.unit_phrase));
                } else if (current == 2) {
                    virtualScreenActivity.speak(virtualScreenActivity.getString(R.string.unit_page));
                }
            }
        }
        // Flings that arrive before any down also return true, so every fling is reported as
        // handled.
        return true;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent e) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are left unconsumed; TouchGestureListener tracks moves itself.
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onShowPress(MotionEvent e) {
        // A press held long enough for show-press feedback spells the current selection.
        this.activity.spellSelection();
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
