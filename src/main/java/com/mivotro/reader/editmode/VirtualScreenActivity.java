/*
 * Full-screen reading view that shows a block of text in a read-only EditText and lets the user
 * step through it by character, by line, by separator-delimited unit or by screen page. Each step
 * changes the selection and returns the text to be spoken. onCreate takes the text from the static
 * pendingText or from the intent's "all" list, and it takes speech and sound output from the
 * running TalkBackService, finishing at once if any of them is missing. The navigation methods use
 * the EditText selection as their cursor and index the text field with it. While editing, the back
 * key opens a menu whose entries include copying and saving, and saving goes through the system
 * create-document picker and onActivityResult. Whenever a dialog, menu or picker takes over the
 * screen, the service's touch-mode flag is set to true, and it is set back to false when this
 * screen regains control.
 */
package com.mivotro.reader.editmode;

import compat.WindowAttributesHelper;

import sound.SoundPlayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.dallator.AppHelper;
import app.dallator.Translator;
import app.audio.TtsManager;
import app.dialog.ChoiceClickListener;
import app.dialogs.DelayedAction;
import app.dialogs.DoubleTapSelectionListener;
import app.dialogs.GestureNavigationListener;
import app.dialogs.HoverAccessibilityListener;
import app.dialogs.ListSaveDismissListener;
import app.dialogs.ReplaceTextClickListener;
import app.dialogs.SelectionDismissListener;
import app.dialogs.TouchGestureListener;
import app.dialogs.VirtualScreenClickListener;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.BaseActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.text.TextJoiner;

public class VirtualScreenActivity extends BaseActivity {

    /**
     * onKeyDown reads this to send the back key to showMenu instead of the default back handling.
     */
    public boolean editing;
    public EditText editText;
    /**
     * Taken from the service in onCreate; onCreate finishes the activity when this or chimePlayer
     * is null.
     */
    public TtsManager speechOutput;
    public TalkBackService talkBackService;
    /**
     * Second speech output. When it is non-null, the navigation methods skip their chime sounds
     * and speakText speaks through it. When it is null, speakText says nothing.
     */
    public TtsManager speechOutputAlt;
    /**
     * Plays the navigation cues chime_down, chime_up and focus_actionable.
     */
    public SoundPlayer chimePlayer;
    /**
     * Built in onCreate with GestureNavigationListener as its gesture listener and
     * DoubleTapSelectionListener for double taps.
     */
    public GestureDetector gestureDetector;

    public int pointerCount;
    public int lastStart = -1;
    public int lastEnd = -1;

    public boolean reading;
    // 导览粒度：1 按分隔符，2 按页，其余按行
    public int granularity;
    /**
     * The intent's "all" string list, which onCreate joins with newlines into text; an empty or
     * missing list ends the activity.
     */
    public ArrayList lines = null;
    /**
     * Text being navigated. Every offset read from the EditText selection is used to index this
     * string, so it must hold exactly what the EditText shows.
     */
    public String text;

    public int savedGranularity;
    /**
     * Set true once the text is on screen; it is volatile so that other threads see the write made
     * on the UI thread.
     */
    public volatile boolean loaded;

    public int menuIndex;

    /**
     * Started on its own thread at the top of onCreate.
     */
    public final DelayedAction updateRunnable = new DelayedAction(this, 2);

    /**
     * Set only when the intent carries an "idx" extra other than -1. A non-null value adds the
     * save-to-clipboard entry to the exit menu.
     */
    public String originalText;
    /**
     * Text waiting to be written by onActivityResult once the user picks a file opened through
     * createDocument.
     */
    public String documentContent;

    /**
     * Static hand-off. When it is set, onCreate shows this text instead of reading the intent and
     * then clears it, so each value is used by one launch only.
     */
    public static String pendingText;

    public VirtualScreenActivity() {
        this.granularity = 0;
    }

    /**
     * Stores content for onActivityResult and opens the system picker for a new plain-text file
     * with a suggested name. Request code 2222 is the code onActivityResult matches.
     */
    public static void createDocument(VirtualScreenActivity activity, String content) {
        activity.documentContent = content;
        activity.talkBackService.updateTouchModeFlag(true);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "\u65b0\u5efa\u6587\u672c\u6587\u4ef6.txt");
        activity.startActivityForResult(intent, 2222);
    }

    /**
     * Opens a dialog with an editable copy of content. OK hands the input and the start..end range
     * to ReplaceTextClickListener, and dismissal goes to ListSaveDismissListener with start.
     */
    public static void showEditDialog(VirtualScreenActivity activity, String content, int start, int end) {
        activity.talkBackService.updateTouchModeFlag(true);
        EditText input = new EditText(activity);
        input.setText(content);
        new AlertDialog.Builder(activity).setTitle(R.string.edit_text_title).setView(input)
                .setPositiveButton(R.string.ok, new ReplaceTextClickListener(activity, start, end, input))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new ListSaveDismissListener(activity, start, input, 0)).create().show();
    }

    /**
     * Opens a one-field input dialog. Its OK button is handled by ChoiceClickListener and its
     * dismissal by SelectionDismissListener, both with code 3.
     */
    public static void showInputDialog(VirtualScreenActivity activity) {
        activity.talkBackService.updateTouchModeFlag(true);
        TextView input = new EditText(activity);
        input.setHint(R.string.find_hint);
        new AlertDialog.Builder(activity).setTitle(R.string.sound_folder_in).setView(input)
                .setPositiveButton(R.string.ok, new ChoiceClickListener(activity, 3, input))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new SelectionDismissListener(activity, 3)).create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // super.onCreate and setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The DelayedAction thread starts before the window and views are set up.
        new Thread(this.updateRunnable).start();
        AppHelper.getPrefs(this);
        // Full screen, laid out over the whole display. From Android P, WindowAttributesHelper
        // also sets the cutout mode on the same attributes.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
        attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowAttributesHelper.applyCutoutMode(attrs);
        }
        super.getWindow().setAttributes(attrs);

        this.gestureDetector = new GestureDetector(this, new GestureNavigationListener(this));
        this.gestureDetector.setOnDoubleTapListener(new DoubleTapSelectionListener(this));

        this.editText = new EditText(this);
        this.editText.requestFocus();
        this.editText.setGravity(Gravity.START);
        this.talkBackService = TalkBackService.instance;
        if (this.talkBackService != null) {
            this.speechOutput = this.talkBackService.speaker;
            this.chimePlayer = this.talkBackService.soundPlayer;
        }

        // Reading needs the service, its speaker and its sound player; without all three the
        // activity finishes at the bottom of this method.
        if (!(this.talkBackService == null || this.speechOutput == null || this.chimePlayer == null)) {
            String pending = pendingText;
            if (pending != null) {
                this.text = pending;
                pendingText = null;
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    // getStringArrayListExtra gives null when "all" is absent, and that case
                    // finishes the activity just as an empty list does.
                    this.lines = intent.getStringArrayListExtra("all");
                    if (this.lines != null && this.lines.size() > 0) {
                        this.editText.setSingleLine(false);
                        // Appends a newline after each line and then drops the last one, so
                        // ["a","b"] becomes "a\nb".
                        StringBuilder sb = new StringBuilder();
                        Iterator it = this.lines.iterator();
                        while (it.hasNext()) {
                            sb.append((String) it.next());
                            sb.append("\n");
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        this.text = sb.toString();
                        // originalText is kept only when an "idx" extra is present, which switches
                        // showMenu to its five-item form.
                        if (intent.getIntExtra("idx", -1) != -1) {
                            this.originalText = this.text;
                        }
                    } else {
                        finish();
                        return;
                    }
                } else {
                    finish();
                    return;
                }
            }

            // A null key listener stops keyboard input while the EditText still shows a selection;
            // touch, click and hover go to the listeners set here.
            this.editText.setKeyListener(null);
            this.editText.setOnClickListener(new com.mivotro.reader.ViewClickListener(5, this));
            this.editText.setOnTouchListener(new TouchGestureListener(this));
            this.editText.setOnHoverListener(new HoverAccessibilityListener(this, 0));
            // Touch mode is off while this screen has control; onPause, the dialogs and the picker
            // turn it back on.
            this.talkBackService.updateTouchModeFlag(false);
            this.editText.setText(R.string.loading_text);
            super.setContentView(this.editText);
            this.editText.setText(this.text);

            this.talkBackService.playCue("doc_done");
            this.loaded = true;

            // 初始选中第一行
            int end = 0;
            // Finds the end of the first line. For "ab\ncd" the scan stops at the newline at 2 and
            // selects "ab". With no newline, reaching the last index adds one so the whole text is
            // selected. Empty text leaves end at 0.
            while (true) {
                if (end >= this.text.length()) {
                    end = 0;
                    break;
                }
                if (this.text.charAt(end) == '\n') {
                    break;
                }
                if (end == this.text.length() - 1) {
                    end++;
                    break;
                }
                end++;
            }
            this.editText.setSelection(0, end);
            // Texts shorter than 1000 characters are read in full after the title; longer ones get
            // only the title.
            if (this.text != null && this.text.length() > 0 && this.text.length() < 1000) {
                speak(getString(R.string.virtual_screen_title) + "," + this.text);
                return;
            }

            speak(getString(R.string.virtual_screen_title));
            return;
        }
        // Reached when the service, its speaker or its sound player is missing.
        finish();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hands touch mode back to the service while this screen is not in front; onResume clears
        // it again.
        this.talkBackService.updateTouchModeFlag(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.talkBackService.updateTouchModeFlag(false);
    }

    @Override
    public final void onDestroy() {
        if (this.talkBackService != null) {
            // Stops the service's speech when the screen goes away.
            this.talkBackService.stopSpeech();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, the back key opens the menu instead of the default handling.
        if (this.editing && keyCode == KeyEvent.KEYCODE_BACK) {
            showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Touch mode was turned on when the picker opened, and it is cleared for every result,
        // whatever the request code.
        this.talkBackService.updateTouchModeFlag(false);
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK with a URI and an openable stream counts as saved. Cancel, a null
                // URI, a null stream or any exception falls through to the save_failed message.
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        OutputStream outputStream = getContentResolver().openOutputStream(uri);
                        if (outputStream != null) {
                            try {
                                // getBytes() encodes with the platform default charset. The stream
                                // is closed in finally even when write throws, and the exception
                                // then reaches the catch.
                                outputStream.write(this.documentContent.getBytes());
                            } finally {
                                outputStream.close();
                            }
                            speak(getString(R.string.saved));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            speak(getString(R.string.save_failed));
        }
    }

    /**
     * Moves the selection to the next unit and returns its text. It returns null when the EditText
     * is missing or empty, or in page mode when the selection already reaches the last character.
     * Separator and line modes scan text directly, and page mode falls back to line mode while the
     * EditText has no layout. When no unit follows, the last unit is selected again and returned
     * without the chime.
     */
    public static String selectNextUnit(VirtualScreenActivity activity) {
        EditText editText = activity.editText;
        if (editText != null && editText.getText().length() != 0) {
            if (activity.granularity != 2 || activity.editText.getLayout() == null) {
                int selectionEnd = activity.editText.getSelectionEnd();
                // 跳过分隔符，找到下一段的起点
                findStart:
                while (true) {
                    // Granularity 1 skips separators from the current selection end, while line
                    // mode runs on to the next newline and starts just past it. Example: in "Hi,
                    // you." with "Hi" (0..2) selected, the scan skips ',' and ' ' and starts at 4.
                    // Running off the end gives -1.
                    if (selectionEnd >= activity.text.length()) {
                        selectionEnd = -1;
                        break;
                    }
                    if (activity.granularity == 1) {
                        switch (activity.text.charAt(selectionEnd)) {
                            case '\n': case ' ': case '!': case ',': case '.': case ':': case '?': case '@':
                            case '\u3002': case '\uff01': case '\uff0c': case '\uff1a': case '\uff1f':
                                break;
                            default:
                                break findStart;
                        }
                    } else if (activity.text.charAt(selectionEnd) == '\n') {
                        selectionEnd++;
                        break;
                    }
                    selectionEnd++;
                }
                // The unit ends at the next separator or newline, which stays outside it. At the
                // last index, endIndex becomes the length so the final character is included.
                // Continuing the example, the scan from 4 reaches the last index at 7 and ends at
                // 8, giving "you.".
                int endIndex;
                findEnd:
                {
                    if (selectionEnd != -1) {
                        for (endIndex = selectionEnd; endIndex < activity.text.length(); endIndex++) {
                            if (endIndex == activity.text.length() - 1) {
                                endIndex++;
                                break findEnd;
                            }
                            if (activity.granularity == 1) {
                                switch (activity.text.charAt(endIndex)) {
                                    case '\n': case ' ': case '!': case ',': case '.': case ':': case '?': case '@':
                                    case '\u3002': case '\uff01': case '\uff0c': case '\uff1a': case '\uff1f':
                                        break findEnd;
                                    default:
                                        break;
                                }
                            } else if (activity.text.charAt(endIndex) == '\n') {
                                break findEnd;
                            }
                        }
                    }
                    endIndex = -1;
                }
                // A valid unit plays chime_down unless the second speech output is set.
                if (selectionEnd != -1 && endIndex != -1 && selectionEnd <= endIndex && selectionEnd < activity.text.length()) {
                    if (activity.speechOutputAlt == null) {
                        activity.chimePlayer.play("chime_down");
                    }
                } else {
                    // 已到末尾，重新定位到最后一段
                    endIndex = activity.text.length();
                    // Separators at the very end stay in the last unit; wordEnd is where they start.
                    int wordEnd = endIndex;
                    // Trace for "Hi, you." at its end: '.' at 7 is next to wordEnd, so wordEnd
                    // moves to 7. The ' ' at 3 is not next to wordEnd, so the start becomes 4 and
                    // "you." is selected again. In line mode the start is just past the last
                    // newline, or 0 when there is none.
                    findLast:
                    for (int j = endIndex - 1; j >= 0; j--) {
                        if (j == 0) {
                            selectionEnd = 0;
                        } else if (activity.granularity == 1) {
                            switch (activity.text.charAt(j)) {
                                case '\n': case ' ': case '!': case ',': case '.': case ':': case '?': case '@':
                                case '\u3002': case '\uff01': case '\uff0c': case '\uff1a': case '\uff1f':
                                    if (j + 1 == wordEnd) {
                                        wordEnd = j;
                                        break;
                                    }
                                    selectionEnd = j + 1;
                                    break findLast;
                                default:
                                    break;
                            }
                        } else if (activity.text.charAt(j) == '\n') {
                            selectionEnd = j + 1;
                            break;
                        }
                    }
                }
                activity.editText.setSelection(selectionEnd, endIndex);
                if (endIndex == activity.text.length() - 1) {
                    return activity.text.substring(selectionEnd, endIndex + 1);
                }
                return activity.text.substring(selectionEnd, endIndex);
            }
            // 按页：选中下一屏的内容并滚动过去
            if (activity.editText.getSelectionEnd() < activity.editText.getText().length() - 1) {
                // pageHeight is the content height, one page. Example: page 1000 and a current
                // line bottom of 1500 give n = 1000 + 1000 = 2000. That scrolls to 2000 and
                // selects from the line after the one at 2000 to the line at 3000.
                int h = activity.editText.getHeight();
                int pageHeight = h - activity.editText.getPaddingTop() - activity.editText.getPaddingBottom();
                int n = ((activity.editText.getLayout().getLineBottom(activity.editText.getLayout().getLineForOffset(activity.editText.getSelectionStart())) / pageHeight) * pageHeight) + pageHeight;
                int lineForVertical = activity.editText.getLayout().getLineForVertical(pageHeight + n);
                int lineEnd = activity.editText.getLayout().getLineEnd(lineForVertical);
                int pageStart = activity.editText.getLayout().getLineStart(activity.editText.getLayout().getLineForVertical(n) + 1);
                activity.editText.setSelection(pageStart, lineEnd);
                // Scrolling to n brings the new page to the top of the view; the selection and the
                // returned text share the pageStart..lineEnd range.
                activity.editText.scrollTo(0, n);
                return activity.text.substring(pageStart, lineEnd);
            }
        }
        return null;
    }

    /**
     * Queues message on the second speech output only; with none set, nothing is spoken.
     */
    public final void speakText(String message) {
        TtsManager ttsManager = this.speechOutputAlt;
        if (ttsManager != null) {
            ttsManager.speakQueued(message);
        }
    }

    /**
     * Steps one character back from the selection start, selects that character and returns it,
     * and an uppercase letter is passed through TextJoiner with capital_suffix appended. At the
     * start, or on empty text, it returns start_of_text and leaves the selection unchanged. A
     * negative start, meaning no cursor, returns the first character without moving the selection.
     * Example: a start of 3 in "abCd" selects 2..3 and returns "C" joined with capital_suffix.
     */
    public final String readPreviousCharacter() {
        if (this.editText == null) {
            return null;
        }
        if (this.editText.getText().length() == 0) {
            return getString(R.string.start_of_text);
        }
        int selectionStart = this.editText.getSelectionStart();
        if (selectionStart == 0) {
            return getString(R.string.start_of_text);
        }
        if (selectionStart > 0) {
            this.editText.setSelection(selectionStart - 1, selectionStart);
            if (this.speechOutputAlt == null) {
                this.chimePlayer.play("focus_actionable");
            }
            selectionStart--;
        } else {
            selectionStart = 0;
        }
        String substring = this.text.substring(selectionStart, selectionStart + 1);
        if (Character.isUpperCase(substring.charAt(0))) {
            return TextJoiner.join(substring, " ").append(getString(R.string.capital_suffix)).toString();
        }
        return substring;
    }

    /**
     * Selects and returns the character after the selection start, not after the selection end, so
     * a unit selected at 4..8 moves to 5..6. When the start is at or past the last index, the
     * cursor goes to the end and end_of_text is returned. A start of -1 reads the first character.
     * Empty text returns a fixed literal rather than a resource string.
     */
    public final String readNextCharacter() {
        if (this.editText == null) {
            return null;
        }
        if (this.editText.getText().length() == 0) {
            return "文件尾";
        }
        int selectionStart = this.editText.getSelectionStart();
        if (selectionStart >= this.text.length() - 1) {
            this.editText.setSelection(this.text.length());
            return getString(R.string.end_of_text);
        }
        int startIndex = selectionStart + 1;
        this.editText.setSelection(startIndex, startIndex + 1);
        if (this.speechOutputAlt == null) {
            this.chimePlayer.play("focus_actionable");
        }
        String substring = this.text.substring(startIndex, startIndex + 1);
        if (Character.isUpperCase(substring.charAt(0))) {
            return TextJoiner.join(substring, " ").append(getString(R.string.capital_suffix)).toString();
        }
        return substring;
    }

    /**
     * Moves the selection back one unit, in the same modes as selectNextUnit, and returns its
     * text. It returns null when the EditText is missing or empty, or in page mode when the
     * selection starts at 0. Example in line mode: in "ab\ncd\nef" with "ef" selected, the end
     * stops at the newline at 5 and the start comes after the newline at 2, giving "cd" (3..5).
     * From inside the first unit, the first unit is selected again.
     */
    public static String selectPreviousUnit(VirtualScreenActivity activity) {
        EditText editText = activity.editText;
        if (editText != null) {
            int selectionStart = editText.getSelectionStart();
            if (activity.editText.getText().length() != 0) {
                int granularity = activity.granularity;
                int start = 0;
                if (granularity == 2 && activity.editText.getLayout() != null) {
                    // 按页：选中上一屏的内容并滚动过去
                    if (activity.editText.getSelectionStart() > 0) {
                        int h = activity.editText.getHeight();
                        int pageHeight = h - activity.editText.getPaddingTop() - activity.editText.getPaddingBottom();
                        int n = (activity.editText.getLayout().getLineTop(activity.editText.getLayout().getLineForOffset(activity.editText.getSelectionStart())) / pageHeight) * pageHeight;
                        // n is the top of the page that holds the selection start, and a is the
                        // top of the page before it. With a page of 1000, a line top of 2500 gives
                        // n = 2000 and a = 1000, so the lines from 1000 through 2000 are selected
                        // and the view scrolls to 1000. A line top of 1200 gives n = 1000 and a
                        // below 0, so a becomes 0 and the end is the line at 1000.
                        int a = n - pageHeight;
                        if (a <= 0) {
                            a = 0;
                        } else {
                            pageHeight = n;
                        }
                        int lineForVertical = activity.editText.getLayout().getLineForVertical(pageHeight);
                        int endIndex = activity.editText.getLayout().getLineEnd(lineForVertical);
                        int pageStart = activity.editText.getLayout().getLineStart(activity.editText.getLayout().getLineForVertical(a));
                        activity.editText.setSelection(pageStart, endIndex);
                        activity.editText.scrollTo(0, a);
                        if (pageStart == 0) {
                            activity.editText.scrollTo(0, 0);
                        }
                        return activity.text.substring(pageStart, endIndex);
                    }
                } else {
                    // 向前跳过分隔符，找到上一段的终点
                    int end;
                    findEnd:
                    {
                        // Walks back from just before the selection start. Granularity 1 skips
                        // separators and ends just after the last word character, so "Hi, you."
                        // with "you." selected gives end 2; line mode stops on the newline itself.
                        // A start of 0 or 1, or a walk that reaches index 0, leaves end at 0.
                        if (selectionStart <= 1) {
                            end = 0;
                        } else {
                            end = selectionStart - 1;
                            int first = -1;
                            for (; end >= 0; end--) {
                                if (end == 0) {
                                    first = end;
                                } else if (activity.granularity == 1) {
                                    switch (activity.text.charAt(end)) {
                                        case '\n': case ' ': case '!': case ',': case '.': case ':': case '?': case '@':
                                        case '\u3002': case '\uff01': case '\uff0c': case '\uff1a': case '\uff1f':
                                            break;
                                        default:
                                            end++;
                                            break findEnd;
                                    }
                                } else if (activity.text.charAt(end) == '\n') {
                                    break findEnd;
                                }
                            }
                            end = first;
                        }
                    }
                    // With an end found, j walks back to the previous separator or newline, and
                    // the unit starts just after it. Reaching index 0 starts the unit at 0 with
                    // chime_up, and in line mode finding a newline also plays chime_up, both only
                    // when the second speech output is unset. For the "Hi, you." example this
                    // gives 0..2, "Hi".
                    if (end != 0) {
                        int j = end - 1;
                        findStart:
                        while (true) {
                            if (j < -1) {
                                start = -1;
                                break;
                            }
                            if (j == 0) {
                                if (activity.speechOutputAlt == null) {
                                    activity.chimePlayer.play("chime_up");
                                }
                                break;
                            }
                            if (activity.granularity == 1) {
                                switch (activity.text.charAt(j)) {
                                    case '\n': case ' ': case '!': case ',': case '.': case ':': case '?': case '@':
                                    case '\u3002': case '\uff01': case '\uff0c': case '\uff1a': case '\uff1f':
                                        start = j + 1;
                                        break findStart;
                                    default:
                                        break;
                                }
                            } else if (activity.text.charAt(j) == '\n') {
                                start = j + 1;
                                if (activity.speechOutputAlt == null) {
                                    activity.chimePlayer.play("chime_up");
                                }
                                break;
                            }
                            j--;
                        }
                    } else {
                        // 已在开头，重新定位到第一段
                        // Separators at the very start are skipped, so the first unit starts at its
                        // first word.
                        findFirst:
                        for (int j = 0; j < activity.text.length(); j++) {
                            // Example "  Hi there": the separators at 0 and 1 each match start,
                            // pushing it to 2, and the space at 4 sets end, so "Hi" is selected. A
                            // one-character text ends at 1.
                            if (j == activity.text.length() - 1) {
                                end = j + 1;
                            } else if (activity.granularity == 1) {
                                switch (activity.text.charAt(j)) {
                                    case '\n': case ' ': case '!': case ',': case '.': case ':': case '?': case '@':
                                    case '\u3002': case '\uff01': case '\uff0c': case '\uff1a': case '\uff1f':
                                        if (j == start) {
                                            start = j + 1;
                                            break;
                                        }
                                        end = j;
                                        break findFirst;
                                    default:
                                        break;
                                }
                            } else if (activity.text.charAt(j) == '\n') {
                                end = j;
                                break;
                            }
                        }
                    }
                    // An empty or inverted range returns null and leaves the selection as it was.
                    if (start != -1 && end != -1 && start <= end) {
                        activity.editText.setSelection(start, end);
                        return activity.text.substring(start, end);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the exit menu with touch mode on. With originalText present, a save-to-clipboard item
     * comes first, and the five-item list uses listener code 2 and dismiss code 1. The four-item
     * list uses codes 3 and 2, so each list is paired with its own listener and dismiss codes.
     * menuIndex is set to -1 before either list is shown.
     */
    public final void showMenu() {
        this.talkBackService.updateTouchModeFlag(true);
        this.menuIndex = -1;
        if (this.originalText != null) {
            new AlertDialog.Builder(this).setTitle(R.string.exit_menu_title).setItems(new String[]{getString(R.string.save_to_clipboard), getString(R.string.save_as_text_file), getString(R.string.act_copy_text), getString(R.string.continue_edit), getString(R.string.exit_virtual_screen)}, new VirtualScreenClickListener(this, 2)).setOnDismissListener(new SelectionDismissListener(this, 1)).create().show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.exit_menu_title).setItems(new String[]{getString(R.string.save_as_text_file), getString(R.string.act_copy_text), getString(R.string.continue_edit), getString(R.string.exit_virtual_screen)}, new VirtualScreenClickListener(this, 3)).setOnDismissListener(new SelectionDismissListener(this, 2)).create().show();
    }

    // 逐字朗读选中的文本
    public final void spellSelection() {
        // Each character goes through Translator.translate, and either the result or the character
        // itself, when the result is null, goes to speak. speak also names a lone space or
        // newline. Nothing is spoken for a missing, empty or inverted selection.
        int selectionStart = this.editText.getSelectionStart();
        int selectionEnd = this.editText.getSelectionEnd();
        if (!(selectionStart == -1 || selectionEnd == -1 || selectionStart >= selectionEnd)) {
            String substring = this.text.substring(selectionStart, selectionEnd);
            for (int i = 0; i < substring.length(); i++) {
                String translate = Translator.translate(String.valueOf(substring.charAt(i)));
                if (translate != null) {
                    speak(translate);
                } else {
                    speak(String.valueOf(substring.charAt(i)));
                }
            }
        }
    }

    /**
     * Prepares a message before the service speaks it. Null is refused with false, an empty string
     * becomes empty_text, and a lone newline or space becomes new_line or sym_space, so a selected
     * blank is still heard. Any other string goes through unchanged and the method returns true.
     */
    public final boolean speak(String str) {
        if (str == null) {
            return false;
        }
        if (str.length() == 0) {
            str = getString(R.string.empty_text);
        }
        if (str.length() == 1 && str.charAt(0) == '\n') {
            str = getString(R.string.new_line);
        }
        if (str.length() == 1 && str.charAt(0) == ' ') {
            str = getString(R.string.sym_space);
        }
        this.talkBackService.speak(str);
        return true;
    }
}
