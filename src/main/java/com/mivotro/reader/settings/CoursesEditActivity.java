/*
 * Runs a guided editing lesson in which the screen reader service passes gesture codes to navigate
 * while an edit box preloaded with a word is shown. Codes 1 and 2 step the focus manager's mode
 * backward or forward. The lesson advances once the character before the cursor is 'd' (reachedD)
 * and then 'p' (reachedP). Codes 7 and 8 switch modes: reaching "char" sets charMode, and reaching
 * "default" after reachedP sets blocked and shows the finish dialog. Each step posts a delayed
 * CoursesEditAnnounceRunnable and logs a StatLogger event at most once. The activity is the
 * service's floatingWindowOwner only between onResume and onPause.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivotro.reader.TalkBackService;

import app.dallator.StatLogger;
import app.camera.FocusNavigable;
import app.dialogs.HoverAccessibilityListener;
import app.listeners.CoursesEditAnnounceRunnable;
import app.listeners.CoursesEditFinishListener;
import com.mivotro.reader.R;

public class CoursesEditActivity extends BaseActivity implements FocusNavigable {
    public EditText input;
    /**
     * Holds the last text passed to speak, which code 19 repeats.
     */
    public String lastText = "";
    public TalkBackService service;
    /**
     * Tracks lesson progress: reachedD is set when 'd' precedes the cursor, and reachedP only
     * after reachedD, when 'p' precedes it. Once reachedP is set, codes 1 and 2 no longer step the
     * mode, and codes 7 and 8 check for "default" instead of "char".
     */
    public boolean reachedD;
    public boolean reachedP;
    public boolean charMode;
    public boolean focusLogged;
    public boolean inputFocused;
    /**
     * Each of these flags makes its StatLogger event fire at most once per activity instance,
     * while the matching spoken hint is posted every time.
     */
    public boolean charHintShown;
    public boolean dHintShown;
    public boolean pHintShown;
    /**
     * Set just before the finish dialog is shown, after which navigate refuses every code.
     */
    public boolean blocked;

    // Gesture codes forwarded by the screen reader service while this lesson is shown
    @Override
    public final boolean navigate(int action) {
        // This check comes first, so once blocked, every code returns false, including replay.
        // Every other path returns true and consumes the gesture.
        if (blocked) return false;
        if (action == 1) {
            // Acts only while the edit box holds accessibility focus and the last step is not yet
            // reached; otherwise the code is consumed with no effect.
            if (input.isAccessibilityFocused() && !reachedP) {
                service.focusManager.activateModeReverse();
                // The selection end being above 0 keeps charAt(end - 1) in range, and that call
                // reads the character just before the cursor. Example: with "prudence" and the
                // cursor after "prud", end is 4 and index 3 is 'd', so reachedD is set.
                if (input.getSelectionEnd() > 0) {
                    // Because the 'p' test requires reachedD, the order is enforced. In "prudence"
                    // the only 'p' is at index 0, so it is read with the cursor at end 1, after
                    // the 'd' step.
                    if (reachedD && input.getText().charAt(input.getSelectionEnd() - 1) == 'p') {
                        reachedP = true;
                        if (!pHintShown) {
                            StatLogger.logEvent(1, 1, 2, 5, -1, null, null, null);
                            pHintShown = true;
                        }
                        // Each branch posts its own announcement index 1500 ms later: 0 and 1 for
                        // code 1, and 2 and 3 for code 2.
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 0), 1500L);
                    } else if (input.getText().charAt(input.getSelectionEnd() - 1) == 'd') {
                        reachedD = true;
                        if (!dHintShown) {
                            StatLogger.logEvent(1, 1, 2, 4, -1, null, null, null);
                            dHintShown = true;
                        }
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 1), 1500L);
                    }
                }
            }
            return true;
        }
        // Mirrors code 1 but steps the mode forward with activateMode.
        if (action == 2) {
            if (input.isAccessibilityFocused() && !reachedP) {
                service.focusManager.activateMode();
                if (input.getSelectionEnd() > 0) {
                    if (reachedD && input.getText().charAt(input.getSelectionEnd() - 1) == 'p') {
                        reachedP = true;
                        if (!pHintShown) {
                            StatLogger.logEvent(1, 1, 2, 5, -1, null, null, null);
                            pHintShown = true;
                        }
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 2), 1500L);
                    } else if (input.getText().charAt(input.getSelectionEnd() - 1) == 'd') {
                        reachedD = true;
                        if (!dHintShown) {
                            StatLogger.logEvent(1, 1, 2, 4, -1, null, null, null);
                            dHintShown = true;
                        }
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 3), 1500L);
                    }
                }
            }
            return true;
        }
        // Codes 3 and 4 move focus back or forward regardless of lesson state, each followed by a
        // delayed announcement (index 4 or 5).
        if (action == 3) {
            service.focusManager.movePrevious();
            input.postDelayed(new CoursesEditAnnounceRunnable(this, 4), 1500L);
            return true;
        }
        if (action == 4) {
            service.focusManager.moveNext();
            input.postDelayed(new CoursesEditAnnounceRunnable(this, 5), 1500L);
            return true;
        }
        if (action == 19) {
            speak(lastText);
            return true;
        }
        // Switches to the previous mode, then reads modes[index] to learn which mode is now
        // current.
        if (action == 7) {
            if (input.isAccessibilityFocused()) {
                service.focusManager.previousMode();
                // After the 'p' step, only arriving at "default" ends the lesson; any other mode
                // falls through to return true.
                if (reachedP) {
                    if (service.focusManager.modes[service.focusManager.index].equals("default")) {
                        StatLogger.logEvent(1, 1, 2, 6, -1, null, null, null);
                        blocked = true;
                        // The finish listener receives index 0 here and index 1 in the code 8
                        // branch.
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.course_edit_done)
                                .setPositiveButton(R.string.finish, new CoursesEditFinishListener(this, 0))
                                .create().show();
                        return true;
                    }
                } else {
                    // Before the 'p' step, entering "char" sets charMode. After that, any other
                    // mode posts hint 8 instead of doing nothing.
                    if (service.focusManager.modes[service.focusManager.index].equals("char")) {
                        charMode = true;
                        if (!charHintShown) {
                            StatLogger.logEvent(1, 1, 2, 3, -1, null, null, null);
                            charHintShown = true;
                        }
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 7), 1500L);
                        return true;
                    }
                    if (charMode) {
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 8), 1500L);
                        return true;
                    }
                }
            }
            return true;
        }
        // Mirrors code 7 using nextMode, with announcement indices 9 and 10. Here blocked is set
        // before the event is logged, but both run before the dialog shows.
        if (action == 8) {
            if (input.isAccessibilityFocused()) {
                service.focusManager.nextMode();
                if (reachedP) {
                    if (service.focusManager.modes[service.focusManager.index].equals("default")) {
                        blocked = true;
                        StatLogger.logEvent(1, 1, 2, 6, -1, null, null, null);
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.course_edit_done)
                                .setPositiveButton(R.string.finish, new CoursesEditFinishListener(this, 1))
                                .create().show();
                        return true;
                    }
                } else {
                    if (service.focusManager.modes[service.focusManager.index].equals("char")) {
                        charMode = true;
                        if (!charHintShown) {
                            StatLogger.logEvent(1, 1, 2, 3, -1, null, null, null);
                            charHintShown = true;
                        }
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 9), 1500L);
                        return true;
                    }
                    if (charMode) {
                        input.postDelayed(new CoursesEditAnnounceRunnable(this, 10), 1500L);
                        return true;
                    }
                }
            }
            return true;
        }
        return true;
    }

    public final void speak(String text) {
        // Records the text before handing it to the service, so code 19 can repeat the last hint.
        lastText = text;
        service.speak(text);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.course_edit);
        StatLogger.logEvent(1, 1, 2, 1, -1, null, null, null);
        // Takes the service's static instance and registers as its floatingWindowOwner. onPause
        // clears this and onResume restores it.
        service = TalkBackService.instance;
        service.floatingWindowOwner = this;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        // The 'd' and 'p' tests in navigate look for letters in this preloaded word, so changing
        // it changes which cursor positions advance the lesson.
        input.setText("prudence");
        input.postDelayed(new CoursesEditAnnounceRunnable(this, 6), 1500L);
        input.setOnHoverListener(new HoverAccessibilityListener(this, 1));
        // A weight of 1 lets the edit box fill the height the button leaves free.
        linearLayout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        Button button = new Button(this);
        button.setText(R.string.finish);
        linearLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(linearLayout);
        button.setOnClickListener(new com.mivotro.reader.ViewClickListener(8, this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        service.floatingWindowOwner = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        service.floatingWindowOwner = this;
    }
}
