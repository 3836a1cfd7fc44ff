/*
 * Speaks focus-dependent hints in CoursesEdit2Activity and updates the flags the activity shares
 * with its hover listener. Kinds 5 and 6 check etInput, then etText, then the pendingFlag exit
 * state. They move input focus to whichever field has accessibility focus, and they log
 * first-focus events once through the activity's logged flags. textCopied chooses between the
 * layout-match prompts and the basic hints. The default kind sets service.cutPending for the cut
 * flow.
 */
package app.listeners;

import android.app.AlertDialog;

import app.dallator.StatLogger;
import app.camera.ActionClickListener;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.CoursesEdit2Activity;

public final class CoursesFocusRunnable implements Runnable {
    public final CoursesEdit2Activity activity;
    /**
     * Cases exist for 0 to 6. Any other value takes the default branch that writes
     * service.cutPending.
     */
    public final int kind;

    public CoursesFocusRunnable(CoursesEdit2Activity parent, int flag) {
        kind = flag;
        activity = parent;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The announcement is spoken only if etText holds accessibility focus when the
            // runnable runs. Otherwise this kind does nothing.
            case 0:
                if (activity.etText.isAccessibilityFocused()) {
                    activity.speak(activity.getString(R.string.announce_courses_edit_input));
                    break;
                }
                break;
            case 1:
                // A new dialog is built and shown on each run. Its only button is handled by an
                // ActionClickListener built with code 5 and this runnable.
                new AlertDialog.Builder(activity).setMessage(R.string.courses_not_contains_word).setPositiveButton(
                    R.string.courses_cut, new ActionClickListener(5, this)).create().show();
                break;
            case 2:
                activity.speak(activity.getString(R.string.announce_longpress_or_doubletap));
                break;
            case 3:
                activity.speak(activity.getString(R.string.announce_longpress_or_doubletap_cut));
                break;
            // Kinds 3 and 4 speak the same prompt.
            case 4:
                activity.speak(activity.getString(R.string.announce_longpress_or_doubletap_cut));
                break;
            case 5:
                // etInput is checked before etText, so if both report focus the etInput branch
                // wins.
                if (activity.etInput.isAccessibilityFocused()) {
                    // pendingFlag is set here so that a later run with neither field focused
                    // speaks the leave prompt once, through the last branch.
                    activity.pendingFlag = true;
                    activity.etInput.requestFocus();
                    // inputFocusLogged and textFocusLogged make each log event fire at most once
                    // while the flag stays set. The etInput event also needs textCopied.
                    if (!activity.inputFocusLogged && activity.textCopied) {
                        StatLogger.logEvent(1,1,3,7,-1,null,null,null);
                        activity.inputFocusLogged = true;
                    }
                    // Example: etInput is focused and textCopied is false, so this speaks the
                    // long-press-or-double-tap hint. When focus then leaves both fields, the last
                    // branch clears pendingFlag and speaks that hint again. Any further run says
                    // nothing.
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_words));
                    } else {
                        activity.speak(activity.getString(R.string.announce_longpress_or_doubletap));
                    }
                } else if (activity.etText.isAccessibilityFocused()) {
                    // Unlike the etInput event, this log does not wait for textCopied. It fires on
                    // the first etText visit in any state.
                    if (!activity.textFocusLogged) {
                        StatLogger.logEvent(1,1,3,2,-1,null,null,null);
                        activity.textFocusLogged = true;
                    }
                    activity.pendingFlag = true;
                    activity.etText.requestFocus();
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_input));
                    } else {
                        activity.speak(activity.getString(R.string.courses_announce_input_hint));
                    }
                } else if (activity.pendingFlag) {
                    activity.pendingFlag = false;
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_input));
                    } else {
                        activity.speak(activity.getString(R.string.announce_longpress_or_doubletap));
                    }
                }
                break;
            // Kind 6 uses the same logic as kind 5 and shares the same activity flags with it and
            // with CoursesHoverListener.
            case 6:
                if (activity.etInput.isAccessibilityFocused()) {
                    activity.pendingFlag = true;
                    activity.etInput.requestFocus();
                    if (!activity.inputFocusLogged && activity.textCopied) {
                        StatLogger.logEvent(1,1,3,7,-1,null,null,null);
                        activity.inputFocusLogged = true;
                    }
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_words));
                    } else {
                        activity.speak(activity.getString(R.string.announce_longpress_or_doubletap));
                    }
                } else if (activity.etText.isAccessibilityFocused()) {
                    if (!activity.textFocusLogged) {
                        StatLogger.logEvent(1,1,3,2,-1,null,null,null);
                        activity.textFocusLogged = true;
                    }
                    activity.pendingFlag = true;
                    activity.etText.requestFocus();
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_input));
                    } else {
                        activity.speak(activity.getString(R.string.courses_announce_input_hint));
                    }
                } else if (activity.pendingFlag) {
                    activity.pendingFlag = false;
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_input));
                    } else {
                        activity.speak(activity.getString(R.string.announce_longpress_or_doubletap));
                    }
                }
                break;
            default:
                // cutPending is set to the inverse of textCopied, and only while the input has
                // accessibility focus. Otherwise it keeps its old value.
                if (activity.etText.isAccessibilityFocused()) {
                    // When textCopied is already set, no cut is pending and the layout-match
                    // prompt is spoken. Otherwise the cut-help text is spoken.
                    if (activity.textCopied) {
                        activity.service.cutPending = false;
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_input));
                    } else {
                        activity.service.cutPending = true;
                        activity.speak(activity.getString(R.string.courses_match_cut_help));
                    }
                }
                break;
        }
    }
}
