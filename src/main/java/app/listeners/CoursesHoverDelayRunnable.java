/*
 * Runs 1.5 seconds after CoursesHoverListener sees a hover enter (kind 0) or exit (kind 1) on a
 * view in CoursesEdit2Activity. It re-checks the view's accessibility focus at run time, so a
 * pointer that has moved on by then changes or silences the announcement. It reads the activity
 * through the owning listener's activity field.
 */
package app.listeners;

import android.view.View;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.CoursesEdit2Activity;

public final class CoursesHoverDelayRunnable implements Runnable {
    public final CoursesHoverListener owner;
    public final View view;
    public final int kind;

    public CoursesHoverDelayRunnable(CoursesHoverListener parent, View view, int flag) {
        kind = flag;
        owner = parent;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CoursesEdit2Activity activity = owner.activity;
                View view = this.view;
                // Nothing is spoken if the view lost accessibility focus during the delay.
                if (view.isAccessibilityFocused()) {
                    if (activity.textCopied) {
                        // With textCopied set, input focus moves to the hovered view.
                        view.requestFocus();
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_words));
                    } else if (!activity.etText.isAccessibilityFocused()) {
                        activity.speak(activity.getString(R.string.announce_longpress_or_doubletap));
                    }
                }
                break;
            default:
                // Kind 1 speaks only if the view lost focus during the delay and textCopied is
                // set. In every other case it stays silent.
                if (!this.view.isAccessibilityFocused()) {
                    activity = this.owner.activity;
                    if (activity.textCopied) {
                        activity.speak(activity.getString(R.string.courses_announce_layout_match_input));
                    }
                }
                break;
        }
    }
}
