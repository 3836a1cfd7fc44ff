/*
 * Speaks one hint in CoursesEditActivity each time it runs, and kind picks the hint. Most kinds
 * speak a fixed string. Kinds 4 and 5 read the input's accessibility focus, and kinds 7 and 9 read
 * reachedD, so those hints depend on activity state at run time rather than at construction. The
 * focusLogged and inputFocused flags live on the activity, so every instance shares them. That
 * makes the result depend on the order in which instances run.
 */
package app.listeners;

import app.dallator.StatLogger;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.CoursesEditActivity;

public final class CoursesEditAnnounceRunnable implements Runnable {
    public final CoursesEditActivity activity;
    /**
     * Cases exist for 0 to 9. Any other value falls to the default branch, which speaks the same
     * tap-check string as kind 8.
     */
    public final int kind;

    public CoursesEditAnnounceRunnable(CoursesEditActivity parent, int flag) {
        kind = flag;
        activity = parent;
    }

    @Override
    public final void run() {
        String string;
        switch (kind) {
            case 0:
                string = activity.getString(R.string.courses_edit_announce_cut);
                activity.speak(string);
                break;
            case 1:
                string = activity.getString(R.string.button_doubletap);
                activity.speak(string);
                break;
            case 2:
                string = activity.getString(R.string.courses_edit_announce_cut);
                activity.speak(string);
                break;
            case 3:
                string = activity.getString(R.string.button_doubletap);
                activity.speak(string);
                break;
            // Example sequence: a run with focus logs the event and speaks tap-check. A second run
            // with focus speaks tap-check again without logging. A run without focus speaks the
            // long-press hint and clears inputFocused. A further run without focus says nothing.
            case 4:
                // focusLogged makes the log event fire only once. inputFocused records that
                // the input had focus.
                if (activity.input.isAccessibilityFocused()) {
                    if (!activity.focusLogged) {
                        StatLogger.logEvent(1,1,2,2,-1,null,null,null);
                        activity.focusLogged = true;
                    }
                    activity.inputFocused = true;
                    // The tap-check hint repeats on every run that finds the input focused. Only
                    // the log event is limited to once.
                    activity.speak(activity.getString(R.string.courses_tap_check));
                } else if (activity.inputFocused) {
                    // After the input loses focus, the long-press hint is spoken once and
                    // inputFocused is cleared.
                    activity.inputFocused = false;
                    string = activity.getString(R.string.button_longpress);
                    activity.speak(string);
                }
                // When the input neither has focus nor had it on the last focused run, nothing is
                // spoken.
                break;
            // Kind 5 uses the same logic as kind 4 on the same flags, so whichever of the two runs
            // first is the one that logs.
            case 5:
                if (activity.input.isAccessibilityFocused()) {
                    if (!activity.focusLogged) {
                        StatLogger.logEvent(1,1,2,2,-1,null,null,null);
                        activity.focusLogged = true;
                    }
                    activity.inputFocused = true;
                    activity.speak(activity.getString(R.string.courses_tap_check));
                } else if (activity.inputFocused) {
                    activity.inputFocused = false;
                    string = activity.getString(R.string.button_longpress);
                    activity.speak(string);
                }
                break;
            // Kind 6 speaks the long-press hint on every run, without checking focus.
            case 6:
                string = activity.getString(R.string.button_longpress);
                activity.speak(string);
                break;
            case 7:
                // reachedD selects the double-tap hint over the start-check prompt.
                if (activity.reachedD) {
                    string = activity.getString(R.string.button_doubletap);
                    activity.speak(string);
                } else {
                    string = activity.getString(R.string.courses_check_start);
                    activity.speak(string);
                }
                break;
            // Kind 8 speaks tap-check on every run, like the default branch.
            case 8:
                string = activity.getString(R.string.courses_tap_check);
                activity.speak(string);
                break;
            case 9:
                if (activity.reachedD) {
                    string = activity.getString(R.string.button_doubletap);
                    activity.speak(string);
                } else {
                    string = activity.getString(R.string.courses_check_start);
                    activity.speak(string);
                }
                break;
            default:
                string = activity.getString(R.string.courses_tap_check);
                activity.speak(string);
                break;
        }
    }
}
