/*
 * Drives the course lessons under Robolectric with a paused main looper, so nothing posted runs
 * until a test moves the clock forward. Each test starts from reset settings and a freshly
 * connected service with touch exploration on. It then works through a lesson the way a user
 * would: focus sets accessibility focus, ServiceDriver.gesture sends numbered gestures, and later
 * advances time. After each step it checks what the service last spoke, which flags the lesson
 * set, and which dialog or activity came next. stop unbinds the service after every test.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mivotro.reader.R;
import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.camera.AppSettings;

/** The guided lessons, driven by the service's gestures as a user does them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoursesTest {
    /**
     * The connected service. A test may replace it, as the menu test does after unbinding, and
     * stop unbinds whichever instance is current at the end.
     */
    TalkBackService service;

    @Before
    public void connect() {
        // Settings are reset before connecting, so the service starts with defaults rather than
        // with values an earlier test left behind.
        AppSettings.resetAll();
        service = ServiceDriver.connect();
        AccessibilityManager manager = (AccessibilityManager) service.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Enabling both flags on the shadow manager makes the code under test see accessibility
        // enabled with touch exploration on.
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
    }

    @After
    public void stop() {
        // A null intent is enough to unbind, so the next test's connect starts from a disconnected
        // service.
        service.onUnbind(null);
    }

    /**
     * Two seconds of virtual time on the paused looper runs the delayed announcements the lessons
     * post. Each step that schedules speech is followed by this call.
     */
    void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The service focuses the view through its node; the node's actions reach the view. */
    void focus(View view) {
        // A node created from a view has no link back to it. The shadow listener forwards each
        // performed action to the view; without it, the service's focus action would leave the
        // view unchanged.
        AccessibilityNodeInfo node = view.createAccessibilityNodeInfo();
        shadowOf(node).setOnPerformActionListener((action, args) -> view.performAccessibilityAction(action, args));
        // Focus goes through the service's focus manager, so the service's own focus state points
        // at this node.
        service.focusManager.accessibilityFocus(node);
    }

    @Test
    public void menuNeedsTheServiceAndOpensTheLessons() {
        CoursesActivity menu = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        // Unbinding first means the click finds no running service, and the expected result is a
        // toast rather than a started activity.
        service.onUnbind(null);
        menu.findViewById(2131296368).performClick();
        assertEquals(menu.getString(2131755508), ShadowToast.getTextOfLatestToast());
        // Once the service is reconnected, the same click starts CoursesEditActivity instead.
        service = ServiceDriver.connect();
        menu.findViewById(2131296368).performClick();
        assertEquals(CoursesEditActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(2131296367).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editingLessonMovesByCharacterToTheLettersAndFinishes() {
        CoursesEditActivity lesson = Robolectric.buildActivity(CoursesEditActivity.class).setup().get();
        // Building the lesson makes it the service's floating-window owner; the check compares
        // identity.
        assertTrue(service.floatingWindowOwner == lesson);
        // The first hint is posted with a delay, so it is heard only after later has run the
        // clock.
        later();
        assertEquals(lesson.getString(R.string.button_longpress), service.lastSpoken);
        focus(lesson.input);
        assertTrue(lesson.input.isAccessibilityFocused());
        // After gesture 8, the mode selected by the focus manager's index reads "char".
        ServiceDriver.gesture(service, 8);
        assertEquals("char", service.focusManager.modes[service.focusManager.index]);
        // Four of gesture 2 at this mode leave the selection end at 4, the point where the lesson
        // sets reachedD.
        for (int i = 0; i < 4; i++) ServiceDriver.gesture(service, 2);
        assertEquals(4, lesson.input.getSelectionEnd());
        assertTrue(lesson.reachedD);
        later();
        assertEquals(lesson.getString(R.string.button_doubletap), service.lastSpoken);
        // Three of gesture 1 bring the lesson to reachedP. After the delay, the cut announcement
        // is spoken.
        for (int i = 0; i < 3; i++) ServiceDriver.gesture(service, 1);
        assertTrue(lesson.reachedP);
        later();
        assertEquals(lesson.getString(R.string.courses_edit_announce_cut), service.lastSpoken);
        // Gesture 7 brings up the completion dialog. Its positive button finishes the lesson once
        // the looper runs.
        ServiceDriver.gesture(service, 7);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(lesson.getString(2131755207), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later();
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void copyAndPasteLessonSelectsCopiesAndPastesTheWordPart() {
        CoursesEdit2Activity lesson = Robolectric.buildActivity(CoursesEdit2Activity.class).setup().get();
        later();
        assertEquals(lesson.getString(R.string.announce_longpress_or_doubletap), service.lastSpoken);
        focus(lesson.etText);
        lesson.etText.requestFocus(); // the user double-taps the field
        // With nothing selected yet, gesture 23 leaves textCopied false.
        ServiceDriver.gesture(service, 23);
        assertFalse(lesson.textCopied);
        // The first step on the field starts at its last character: back one, the caret stands after the 'n'.
        ServiceDriver.gesture(service, 1);
        assertTrue(lesson.canNewLine);
        // Once canNewLine is set, gesture 40 produces the spoken string checked next.
        ServiceDriver.gesture(service, 40);
        assertEquals(lesson.getString(2131755507), service.lastSpoken);
        // One more step back and then gesture 23 put the single character "n" on the clipboard, as
        // the clipboard check confirms.
        ServiceDriver.gesture(service, 1);
        ServiceDriver.gesture(service, 23);
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The paste field gets both accessibility and input focus before gesture 24, which inserts
        // the clipboard's "n".
        focus(lesson.etInput);
        lesson.etInput.requestFocus();
        ServiceDriver.gesture(service, 24);
        assertEquals("n", lesson.etInput.getText().toString());
        // The finishing dialog appears only after the delay has run; its positive button ends the
        // lesson.
        later();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        later();
        assertTrue(lesson.isFinishing());
    }

    static void hover(View view, int action) {
        // Builds a touchscreen event at (10, 10) carrying the given hover action. It is dispatched
        // as a generic motion event, the route hover events take into a view.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.dispatchGenericMotionEvent(event);
    }

    @Test
    public void touchingTheFieldGivesItsHintAfterTheDelay() {
        CoursesEditActivity lesson = Robolectric.buildActivity(CoursesEditActivity.class).setup().get();
        later();
        focus(lesson.input);
        hover(lesson.input, MotionEvent.ACTION_HOVER_ENTER);
        // At 1000 ms the hint has not fired yet, so lastSpoken is still the long-press hint from
        // the lesson's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(lesson.getString(R.string.button_longpress), service.lastSpoken);
        // A further 600 ms, 1600 in total, passes the hover delay and the tap-check hint is
        // spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(lesson.getString(R.string.courses_tap_check), service.lastSpoken);
        // Accessibility focus is cleared before the hover exit, so leaving the field speaks the
        // string checked after the delay.
        lesson.input.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        hover(lesson.input, MotionEvent.ACTION_HOVER_EXIT);
        later();
        assertEquals(lesson.getString(2131755202), service.lastSpoken);

        // In the copy lesson, a hover over its field also gives the field input focus and speaks
        // the input hint.
        CoursesEdit2Activity copy = Robolectric.buildActivity(CoursesEdit2Activity.class).setup().get();
        later();
        focus(copy.etText);
        hover(copy.etText, MotionEvent.ACTION_HOVER_ENTER);
        later();
        assertTrue(copy.etText.isFocused());
        assertEquals(copy.getString(R.string.courses_announce_input_hint), service.lastSpoken);
    }

    @Test
    public void voiceLessonAnnouncesTheSpeedAndEndsOnTheSystemEngine() throws Exception {
        com.mivotro.reader.TestServer.ensureRunning(); // the voice list is built when the server's voice info arrives
        // A fake engine is flagged FLAG_SYSTEM and registered for the TTS service intent, so the
        // voice picker can list it under its label.
        android.content.pm.ResolveInfo engine = new android.content.pm.ResolveInfo();
        engine.serviceInfo = new android.content.pm.ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.name = "org.example.tts.Engine";
        engine.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        engine.serviceInfo.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        engine.nonLocalizedLabel = "Example speech";
        shadowOf(service.getPackageManager()).addResolveInfoForIntent(new android.content.Intent("android.intent.action.TTS_SERVICE"), engine);
        CoursesActivity menu = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        // The dialog opened from this menu button leads, through its positive button, to the voice
        // lesson.
        menu.findViewById(2131296367).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CoursesVoicerActivity.class.getName(), next.getComponent().getClassName());
        // The lesson is built from the intent the menu actually started, so it receives whatever
        // that intent carries.
        CoursesVoicerActivity lesson = Robolectric.buildActivity(CoursesVoicerActivity.class, next).setup().get();
        android.widget.SeekBar speed = lesson.findViewById(R.id.seekbar_speed);
        // A speed of 40 leaves speedWarned false. A speed of 70 makes the service announce "70".
        speed.setProgress(40);
        later();
        assertFalse(lesson.speedWarned);
        speed.setProgress(70);
        later();
        assertEquals(lesson.getString(R.string.clipboard_manager_announce, "70"), service.lastSpoken);
        android.widget.RadioGroup picker = lesson.findViewById(R.id.picker);
        // The picker fills in asynchronously from the server, so the test waits until a child
        // tagged with the engine's label exists.
        com.mivotro.reader.TestServer.waitFor(() -> picker.findViewWithTag("Example speech") != null);
        // Comparing the count of shown dialogs before and after proves that checking id 0 opens
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        picker.check(0); // the app's own voices: not the system engine, the lesson goes on
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Checking the system engine opens the closing dialog; its positive button finishes the
        // lesson.
        picker.check(picker.findViewWithTag("Example speech").getId());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lesson.isFinishing());
    }
}
