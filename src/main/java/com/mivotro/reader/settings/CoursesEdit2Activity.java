/*
 * Runs a practice exercise on a top field of sample text and a bottom input field. Key codes
 * arrive through navigate while this activity is the service's floatingWindowOwner, which it holds
 * only while resumed. Arrow keys 1 and 2 move the cursor through the sample text. Once the cursor
 * lands right after an 'n', copying is allowed: key 23 copies, then volume up pastes into the
 * input field. Key 40 turns selection on or off, keys 3 and 4 move focus, and key 19 repeats the
 * last spoken text. Each step posts a CoursesFocusRunnable with its own code after a delay.
 */
package com.mivotro.reader.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivotro.reader.TalkBackService;

import app.dallator.StatLogger;
import app.camera.FocusNavigable;
import app.listeners.CoursesFocusRunnable;
import app.listeners.CoursesHoverListener;
import com.mivotro.reader.R;

/**
 * 双剪贴板练习页面
 */
public class CoursesEdit2Activity extends BaseActivity implements FocusNavigable {

    public EditText etText;
    public EditText etInput;

    /**
     * canNewLine is set by the arrow steps and unlocks copy. textCopied blocks further arrow steps
     * and unlocks paste.
     */
    public boolean canNewLine = false;
    public boolean textCopied =  false;
    public boolean pendingFlag = false;
    public TalkBackService service;
    /**
     * Once paste sets isBusy, navigate declines every key until it is cleared.
     */
    public boolean isBusy = false;
    /**
     * Makes sure the cursor-hint event is logged only once per screen, however many times the
     * cursor passes an 'n'.
     */
    public boolean newLineHintShown = false;
    public boolean textFocusLogged = false;
    public boolean inputFocusLogged = false;

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setTitle(R.string.course_select);
        // Keeps the soft keyboard hidden even when the fields take focus, so it does not cover the
        // exercise.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // TalkBackService.instance must be non-null here, or the next lines throw a
        // NullPointerException.
        service = TalkBackService.instance;

        StatLogger.logEvent(1, 1, 3, 1, -1,
                null, null, null);

        service.focusManager.index = 0;
        service.floatingWindowOwner = this;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        etText = new EditText(this);
        // Example: in "prudence", the 'n' is at index 5, so the copy step unlocks when
        // selectionEnd is 6.
        etText.setText("prudence");
        etText.postDelayed(new CoursesFocusRunnable(this, 2), 1500);
        etText.setOnHoverListener(new CoursesHoverListener(this, 0));
        // Both fields have weight 1, so they split the height equally, and the button takes only
        // the height it needs.
        linearLayout.addView(etText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        etInput = new EditText(this);
        etInput.setOnHoverListener(new CoursesHoverListener(this, 1));
        linearLayout.addView(etInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        Button btn = new Button(this);
        btn.setText(R.string.finish);
        linearLayout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(linearLayout);

        btn.setOnClickListener(new com.mivotro.reader.ViewClickListener(7, this));
    }

    /**
     * 处理按键事件；仅在忙碌时返回 false
     */
    @Override
    public final boolean navigate(int keyCode) {
        if (isBusy) {
            return false;
        }
        switch (keyCode) {
            // Keys 1 and 2 differ only in the focusManager mode they activate and in the runnable
            // code they post (3 or 4).
            case 1:
                if (etText.isAccessibilityFocused()) {
                    if (!textCopied) {
                        service.focusManager.activateModeReverse();
                        // The selectionEnd > 0 check prevents charAt(-1) when the cursor is at the
                        // very start.
                        if (etText.getSelectionEnd()>0 && etText.getText().charAt(etText.getSelectionEnd() - 1) == 'n') {
                            if (!newLineHintShown) {
                                StatLogger.logEvent(1, 1, 3, 4, -1,
                                        null, null, null);
                                newLineHintShown = true;
                            }
                            canNewLine = true;
                            etText.postDelayed(new CoursesFocusRunnable(this, 3), 2000);
                        }
                    }
                }
                return true;
            case 2:
                if (etText.isAccessibilityFocused()) {
                    if (!textCopied) {
                        service.focusManager.activateMode();
                        if (etText.getSelectionEnd()>0 && etText.getText().charAt(etText.getSelectionEnd() - 1) == 'n') {
                            if (!newLineHintShown) {
                                StatLogger.logEvent(1, 1, 3, 4, -1,
                                        null, null, null);
                                newLineHintShown = true;
                            }
                            canNewLine = true;
                            etText.postDelayed(new CoursesFocusRunnable(this, 4), 2000);
                        }
                    }
                }
                return true;
            case 3:
                service.focusManager.movePrevious();
                etText.postDelayed(new CoursesFocusRunnable(this,5),1500);
                return true;
            case 4:
                service.focusManager.moveNext();
                etText.postDelayed(new CoursesFocusRunnable(this,6),1500);
                return true;
            // If speak has not been called yet, lastSpeakText is null when it is passed on.
            case 19:
               speak(lastSpeakText);
                return true;

            case 40:
                if (etText.isAccessibilityFocused()) {
                    if (etText.isAccessibilityFocused()){
                        // This toggle depends on textCopied, not on the current extendSelection
                        // value: before a copy it turns selection on, and after a copy it turns it
                        // off.
                        if (textCopied) {
                            StatLogger.logEvent(1, 1, 3, 3, -1,
                                    null, null, null);
                            service.focusManager.extendSelection = false;
                            service.speak(getString(R.string.selection_off));
                        } else {
                            StatLogger.logEvent(1, 1, 3, 6, -1,
                                    null, null, null);
                            service.focusManager.extendSelection = true;
                            service.speak(getString(R.string.selection_on));
                        }
                    }
                    etText.postDelayed(new CoursesFocusRunnable(this,7),1500);
                }
                return true;

            case 23:
                // Copy only works after an arrow step has set canNewLine; if it has not, the key
                // is accepted but does nothing.
                if (etText.isAccessibilityFocused()) {
                    // Copy only works once canNewLine has been set by the arrow steps. Setting
                    // textCopied stops those steps from moving the cursor again.
                    if (canNewLine) {
                        textCopied = true;
                        StatLogger.logEvent(1, 1, 3, 5, -1,  null, null, null);
                        service.executeAction("copy_text");
                        service.speak(getString(R.string.act_copy_text));
                        etText.postDelayed(new CoursesFocusRunnable(this,0),1500);
                    }
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Paste needs the input field to have accessibility focus and a copy to have
                // happened first.
                if (etInput.isAccessibilityFocused()) {
                    if (textCopied) {
                        isBusy = true;
                        StatLogger.logEvent(1, 1, 3, 8, -1,
                                null, null, null);
                        service.executeAction("paste");
                        service.speak(getString(R.string.act_paste));
                        etText.postDelayed(new CoursesFocusRunnable(this,1),1500);
                    }
                }
                return true;
            default:return true;
        }
    }

    public String lastSpeakText;
    /**
     * Remembers each spoken line so key 19 can repeat it.
     */
    public final void speak(String str) {
        lastSpeakText = str;
        service.speak(str);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Taking back ownership on each resume means key routing returns after another screen has
        // been in front.
        service.floatingWindowOwner = this;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing ownership on pause stops the service from routing keys here while the screen is
        // hidden.
        service.floatingWindowOwner = null;
    }
}
