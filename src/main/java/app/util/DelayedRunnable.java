/*
 * Runs one deferred action chosen by tag, where owner is whatever posted it and payload is the
 * action's argument. Tags 22 and 23 check that the hovered view still has accessibility focus, log
 * a first-focus event once per activity and speak a hint. Tag 24 speaks only if focus has left.
 * Tag 25 speaks the dictated text and tag 26 hands a fetched string to its callback. The default
 * branch keeps a caption loop going: each run captures the screen again, as long as the service's
 * ocrRect is still the same object as payload.
 */
package app.util;

import android.view.View;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.CoursesEdit2Activity;
import com.mivotro.reader.settings.CoursesEditActivity;
import com.mivotro.reader.settings.CoursesVoicerActivity;

import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;
import app.dallator.SpeechListener;
import app.dallator.StatLogger;
import app.dialogs.HoverAccessibilityListener;
import app.listeners.CoursesHoverListener;

/**
 * A task posted for later, by tag: 22–24 course hints after a hover, 25 the echo of dictated
 * text, 26 a fetched body handed to its callback on the service thread. Any other tag is the
 * live caption: it captures the screen and CallbackDispatcher crops payload (a Rect) from it.
 */
public final class DelayedRunnable implements Runnable {
    public final Object owner;
    public final Object service;
    public final Object payload;
    public final int tag;

    /**
     * owner and service receive the same object; each branch casts it to the type that its tag
     * expects.
     */
    public DelayedRunnable(Object owner, Object payload, int tag, boolean unused) {
        this.owner = owner;
        this.service = owner;
        this.payload = payload;
        this.tag = tag;
    }

    /**
     * The argument order differs from the other constructor: service, then tag, then payload.
     */
    public DelayedRunnable(Object service, int tag, Object payload) {
        this(service, payload, tag, false);
    }

    @Override
    public void run() {
        switch (tag) {
            case 22: {
                // The copy exercise's first field is still hovered: move input focus there.
                CoursesEdit2Activity activity = ((CoursesHoverListener) owner).activity;
                View view = (View) payload;
                // Checking focus again after the delay skips the action when the user has moved on
                // during the wait.
                if (view.isAccessibilityFocused()) {
                    // textFocusLogged makes the statistic fire once per activity instance, while
                    // the hint is spoken on every run that passes the focus check.
                    if (!activity.textFocusLogged) {
                        StatLogger.logEvent(1, 1, 3, 2, -1, null, null, null);
                        activity.textFocusLogged = true;
                    }
                    // The spoken hint depends on textCopied: the match-input hint once the text is
                    // copied, otherwise the input hint.
                    view.requestFocus();
                    activity.speak(activity.getString(activity.textCopied
                            ? R.string.courses_announce_layout_match_input : R.string.courses_announce_input_hint));
                }
                break;
            }
            case 23: {
                CoursesEditActivity activity = (CoursesEditActivity) ((HoverAccessibilityListener) owner).activity;
                // This is the same focus re-check as tag 22, and focusLogged likewise limits the
                // statistic to once.
                if (((View) payload).isAccessibilityFocused()) {
                    if (!activity.focusLogged) {
                        StatLogger.logEvent(1, 1, 2, 2, -1, null, null, null);
                        activity.focusLogged = true;
                    }
                    activity.speak(activity.getString(R.string.courses_tap_check));
                }
                break;
            }
            case 24: {
                // The speed bar was left before its warning: hint at it once focus has gone.
                CoursesVoicerActivity activity = (CoursesVoicerActivity) ((HoverAccessibilityListener) owner).activity;
                if (!((View) payload).isAccessibilityFocused()) {
                    AppHelper.announceText(activity.getString(R.string.course_intro_touch));
                }
                break;
            }
            // owner must be a SpeechListener and payload the text, which its service speaks.
            case 25:
                ((SpeechListener) owner).service.speak((String) payload);
                break;
            // owner is the CallbackDispatcher whose target must be an ApiClient, and the fetched
            // string goes to its result.
            case 26:
                ((app.adapter.ApiClient) ((CallbackDispatcher) owner).target).result((String) payload);
                break;
            default:
                // The caption loop runs while the service still holds this area (action "caption").
                if (payload != ((TalkBackService) service).ocrRect) {
                    break;
                }
                // The new CallbackDispatcher is given this runnable, which carries the payload
                // Rect that the crop needs.
                AppHelper.takeScreenshot((TalkBackService) service, new CallbackDispatcher(0, this));
                break;
        }
    }
}
