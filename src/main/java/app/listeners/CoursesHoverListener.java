/*
 * Schedules spoken hints 1.5 seconds after a pointer hovers into or out of a view in
 * CoursesEdit2Activity. pendingFlag on the activity marks an enter that has not yet been matched
 * by an exit, and CoursesFocusRunnable reads and writes the same flag. Kind 0 posts a
 * DelayedRunnable on enter and a TaskRunnable on exit. Other kinds post CoursesHoverDelayRunnable
 * for both, and may log a first-focus event.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.dallator.StatLogger;
import app.util.DelayedRunnable;
import app.tasks.TaskRunnable;
import com.mivotro.reader.settings.CoursesEdit2Activity;

public final class CoursesHoverListener implements View.OnHoverListener {
    /**
     * 0 picks the DelayedRunnable and TaskRunnable path. Any other value picks the
     * CoursesHoverDelayRunnable path.
     */
    public final int kind;
    public final CoursesEdit2Activity activity;

    public CoursesHoverListener(CoursesEdit2Activity parent, int flag) {
        kind = flag;
        activity = parent;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        // A second enter while pendingFlag is still set posts nothing. This keeps
                        // one delayed task per visit.
                        if (!activity.pendingFlag) {
                            activity.pendingFlag = true;
                            view.postDelayed(new DelayedRunnable(this, view, 22, false), 1500L);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        // While isBusy is set, an exit is ignored and pendingFlag stays set. The
                        // next enter is then ignored too, until an exit arrives while not busy.
                        if (!activity.isBusy && activity.pendingFlag) {
                            activity.pendingFlag = false;
                            // For kind 0 the exit task is posted only when textCopied is false.
                            // The flag is cleared either way.
                            if (!activity.textCopied) {
                                view.postDelayed(new TaskRunnable(7, this), 1500L);
                                break;
                            }
                        }
                        break;
                }
                break;
            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        if (!activity.pendingFlag) {
                            activity.pendingFlag = true;
                            // This uses the same once-only inputFocusLogged flag as
                            // CoursesFocusRunnable, so the event is logged at most once across
                            // both.
                            if (!activity.inputFocusLogged && activity.textCopied) {
                                StatLogger.logEvent(1,1,3,7,-1, null, null, null);
                                activity.inputFocusLogged = true;
                            }
                            view.postDelayed(new CoursesHoverDelayRunnable(this, view, 0), 1500L);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        if (!activity.isBusy && activity.pendingFlag) {
                            activity.pendingFlag = false;
                            view.postDelayed(new CoursesHoverDelayRunnable(this, view, 1), 1500L);
                            break;
                        }
                        break;
                }
                break;
        }
        // Returning false leaves the hover event unconsumed, so the view's own hover handling,
        // including accessibility focus, still runs.
        return false;
    }
}
