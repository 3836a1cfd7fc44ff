/*
 * Hover listener shared by three screens, where mode fixes which BaseActivity subclass the
 * activity is cast to. Mode 0 turns off the touch-mode flag of a VirtualScreenActivity and
 * consumes the hover. Mode 1 and any other mode post tasks 1.5 s after a hover enter or exit on
 * CoursesEditActivity or CoursesVoicerActivity, and leave the event unconsumed. A mode that does
 * not match the activity's class fails the cast with ClassCastException.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.mivotro.reader.editmode.VirtualScreenActivity;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.CoursesEditActivity;
import com.mivotro.reader.settings.CoursesVoicerActivity;

import app.util.DelayedRunnable;
import app.tasks.TaskRunnable;

public final class HoverAccessibilityListener implements View.OnHoverListener {
    public final BaseActivity activity;
    public final int mode;

    public HoverAccessibilityListener(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
    }

    @Override // android.view.View.OnHoverListener
    public final boolean onHover(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            // Every hover event, whatever its action, clears the flag that DelayedAction sets to
            // true.
            case 0:
                ((VirtualScreenActivity) this.activity).talkBackService.updateTouchModeFlag(false);
                return true;
            case 1: {
                CoursesEditActivity coursesEditActivity = (CoursesEditActivity) this.activity;
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_HOVER_ENTER) {
                    // inputFocused records an enter. An exit only posts its task after an enter and
                    // while not blocked. Both tasks run 1.5 s later.
                    if (action == MotionEvent.ACTION_HOVER_EXIT && !coursesEditActivity.blocked && coursesEditActivity.inputFocused) {
                        coursesEditActivity.inputFocused = false;
                        view.postDelayed(new TaskRunnable(8, this), 1500L);
                    }
                } else if (!coursesEditActivity.inputFocused) {
                    // Set before posting, so further enters post nothing until an exit clears it.
                    coursesEditActivity.inputFocused = true;
                    view.postDelayed(new DelayedRunnable(this, view, 23, false), 1500L);
                }
                return false;
            }
            default: {
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_HOVER_ENTER) {
                    // An exit is skipped once speedWarned is true. An enter always posts
                    // TaskRunnable 9, so each enter of a quick enter-exit series posts its own
                    // task.
                    if (action == MotionEvent.ACTION_HOVER_EXIT && !((CoursesVoicerActivity) this.activity).speedWarned) {
                        view.postDelayed(new DelayedRunnable(this, view, 24, false), 1500L);
                    }
                } else {
                    view.postDelayed(new TaskRunnable(9, this), 1500L);
                }
                return false;
            }
        }
    }
}
