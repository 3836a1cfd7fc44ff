/*
 * Drives the accessibility service through gesture ids and accessibility events in Robolectric,
 * with a paused main looper, and checks what it speaks and how often it plays the end cue tone.
 * Each test builds a tree of nodes, makes it the active window's root, hovers a node so the
 * service focuses it, then runs gestures and compares the text spoken since the previous check.
 * The fields heard and tones are cursors into Robolectric's cumulative spoken-text and tone lists,
 * so calling heard() or endCues() after setup throws away speech and cues that the assertions
 * should not count. Static state such as AppSettings, CursorController.listItemMode and the ids
 * counter outlives a single test, so connect resets what the service reads before it connects.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.view.accessibility.AccessibilityWindowInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import app.audio.SystemTtsEngine;
import app.camera.AppSettings;
import app.dallator.AppHelper;
import app.dallator.CursorController;

/**
 * Focus navigation as the user drives it with gestures (ids of AppSettings.defaultGestureNames): 1/2 previous/next
 * unit, 3/4 previous/next item, 7/8 previous/next reading unit, 33/34 previous/next window. What the service speaks
 * is read from Robolectric's TextToSpeech, the end cue ("complete", a NACK tone) from its ToneGenerator.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NavigationTest {
    /**
     * The only tone endCues counts; any other tone the service plays is skipped.
     */
    static final int END_CUE = android.media.ToneGenerator.TONE_PROP_NACK;
    /**
     * Pre-incremented in node(), so the first node gets 2. It is never reset, which keeps ids
     * distinct across every test in the run.
     */
    static long ids = 1;
    TalkBackService service;
    SystemTtsEngine engine;
    /**
     * Index of the first spoken entry not yet returned by heard().
     */
    int heard;
    /**
     * Index of the first played tone not yet counted by endCues().
     */
    int tones;

    @Before
    public void connect() {
        // Runs before the service is created, so the service reads default settings when it
        // connects.
        AppSettings.resetAll();
        CursorController.listItemMode = false; // static: a mode left on by another test class
        // setupService creates the service but does not connect it, so onServiceConnected is
        // called by hand and the looper is drained to flush any work posted during startup.
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        idle();
        // The cast assumes the speaker's engine is a SystemTtsEngine and throws ClassCastException
        // otherwise. heard() reads its tts.
        engine = (SystemTtsEngine) service.speaker.engine;
    }

    @After
    public void stop() {
        // Unbinds after every test so one service's state does not run into the next.
        service.onUnbind(null);
    }

    /** A node with its own source id, as every node on a device has (Robolectric's all share one hash code). */
    static AccessibilityNodeInfo node(String cls, String text, int top) {
        AccessibilityNodeInfo n = ServiceJobsTest.node(cls, text, top);
        // Gives each node its own source id, so the service can tell apart nodes that would
        // otherwise compare alike.
        ReflectionHelpers.setField(n, "mSourceNodeId", ++ids);
        return n;
    }

    static AccessibilityNodeInfo button(String text, int top) {
        AccessibilityNodeInfo n = node("android.widget.Button", text, top);
        // Clickable and focusable, as a real button reports itself. The tests expect these nodes
        // spoken with the button role appended.
        n.setClickable(true);
        n.setFocusable(true);
        return n;
    }

    AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, 0);
        // Each call replaces the active window's root. When a test calls this twice, only the last
        // tree stays reachable through getRootInActiveWindow.
        for (AccessibilityNodeInfo child : children) shadowOf(root).addChild(child);
        shadowOf(service).setRootInActiveWindow(root);
        return root;
    }

    void send(int type, AccessibilityNodeInfo source) {
        // The shadow is the only way to attach a source node here. The event is handled
        // synchronously, but anything the service posts still needs idle().
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        service.onAccessibilityEvent(event);
    }

    void idle() {
        // Advances the paused looper by one second of fake time. That also runs delayed tasks,
        // such as a translation spoken 500 ms after its unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the gestures one by one and returns what was spoken since the last call. */
    List<String> gestures(int... ids) {
        // Idling after each gesture lets any delayed speech from one step run before the next
        // step. The translation test calls onGesture directly to avoid exactly this.
        for (int id : ids) {
            service.onGesture(id);
            idle();
        }
        return heard();
    }

    List<String> heard() {
        List<String> all = shadowOf(engine.tts).getSpokenTextList();
        // The copy is needed because subList is a view of the shadow's list. For example, with 5
        // entries and heard at 3, it returns entries 3 and 4 and moves heard to 5.
        List<String> since = new ArrayList<>(all.subList(heard, all.size()));
        heard = all.size();
        return since;
    }

    int endCues() {
        int count = 0;
        List<ShadowToneGenerator.Tone> all = ShadowToneGenerator.getPlayedTones();
        // Counts END_CUE tones after the cursor only, then moves the cursor past every tone,
        // whatever its type.
        for (ShadowToneGenerator.Tone tone : all.subList(tones, all.size())) if (tone.type() == END_CUE) count++;
        tones = all.size();
        return count;
    }

    String string(int id) {
        // Resolves a resource id through the service's own resources, so expected strings match
        // the service's locale.
        return service.getString(id);
    }

    @Test
    public void aTextIsReadByCharacterWordLineAndParagraphEachUnitOnce() {
        AccessibilityNodeInfo words = node("android.widget.TextView", "Hi you", 100);
        AccessibilityNodeInfo lines = node("android.widget.TextView", "Top line\nLow line", 200);
        window(words, lines);
        // Hovering focuses the two-word text. The two calls that follow drop the focus
        // announcement and any earlier cue.
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, words);
        heard();
        endCues();
        // Gesture 8 moves to the next reading unit, characters, and announces it. Two next steps
        // speak H and i, and a third speaks the fixed string resource shown.
        assertEquals(Arrays.asList(string(R.string.granularity_char), "H", "i", string(2131755982)), gestures(8, 2, 2, 2));
        // In word mode the next step from the text's start speaks only "you", so the word already
        // passed by characters is not repeated.
        assertEquals(Arrays.asList(string(R.string.granularity_word), "you"), gestures(8, 2));
        assertEquals(Arrays.asList(), gestures(2)); // the end: the cue, nothing spoken
        assertEquals(1, endCues());
        // Backward from the end of the text: "you", then "Hi".
        assertEquals(Arrays.asList("you", "Hi"), gestures(1, 1));
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, lines);
        heard();
        // The new text is hovered while still in word mode. Gesture 8 moves to lines, and each
        // line is spoken once.
        assertEquals(Arrays.asList(string(R.string.granularity_line), "Top line", "Low line"), gestures(8, 2, 2));
        // At paragraph granularity a backward step from past the last line reads "Low line",
        // because each line ends a paragraph.
        assertEquals(Arrays.asList(string(R.string.granularity_paragraph), "Low line"), gestures(8, 1));
        assertEquals(0, endCues());
        // Two previous-unit gestures, paragraph to line to word.
        gestures(7, 7); // back to words
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, words);
        heard();
        assertEquals(Arrays.asList("you"), gestures(1)); // backward on a text just reached: its last word, whole
    }

    String role(String text) {
        return text + " " + string(R.string.role_button);
    }

    /**
     * Repeats one gesture id count times, for long runs of the same step.
     */
    static int[] times(int id, int count) {
        int[] ids = new int[count];
        Arrays.fill(ids, id);
        return ids;
    }

    @Test
    public void atTheEndsOfAListItIsScrolledAndAtTheEndsOfTheScreenTheEndIsCued() {
        AccessibilityNodeInfo list = node("android.widget.ListView", null, 0);
        list.setScrollable(true);
        list.addAction(AccessibilityAction.ACTION_SCROLL_FORWARD);
        list.addAction(AccessibilityAction.ACTION_SCROLL_BACKWARD);
        AccessibilityNodeInfo alpha = button("Alpha", 100);
        AccessibilityNodeInfo beta = button("Beta", 200);
        AccessibilityNodeInfo gamma = button("Gamma", 300);
        // Only Beta is shown at first. The listener adds Gamma or Alpha when the list is scrolled.
        shadowOf(list).addChild(beta);
        // The app's list: a scroll shows the next item (Gamma) or the one before (Alpha), then it can go no further.
        shadowOf(list).setOnPerformActionListener((action, args) -> {
            // removeAction returns true only while the action is still listed, so each direction
            // scrolls once and then the listener returns false.
            if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD && list.removeAction(AccessibilityAction.ACTION_SCROLL_FORWARD)) {
                shadowOf(list).addChild(gamma);
                return true;
            }
            if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD && list.removeAction(AccessibilityAction.ACTION_SCROLL_BACKWARD)) {
                shadowOf(list).addChild(alpha);
                List<AccessibilityNodeInfo> items = ReflectionHelpers.getField(shadowOf(list), "children");
                // Alpha was appended last. Moving it to the front puts the children in screen
                // order: Alpha, Beta, Gamma.
                items.add(0, items.remove(items.size() - 1));
                return true;
            }
            return false;
        });
        window(list, button("Done", 700));
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, beta);
        heard();
        endCues();
        // Beta is the last shown child, so the next item needs a forward scroll, which reveals
        // Gamma, and Gamma is then spoken.
        assertEquals(Arrays.asList(role("Gamma")), gestures(4));
        send(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, gamma); // the system's echo of the focus set
        idle();
        // The service does not speak the focus again when the system reports the focus the service
        // itself set.
        assertEquals(Arrays.asList(), heard());
        // From Gamma back to Beta, then a backward scroll reveals Alpha and Alpha is spoken. No
        // end cue sounds, because the list could still scroll.
        assertEquals(Arrays.asList(role("Beta"), role("Alpha")), gestures(3, 3));
        assertTrue(shadowOf(list).getPerformedActions().containsAll(Arrays.asList(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)));
        assertEquals(0, endCues());
        assertEquals(Arrays.asList(role("Done")), gestures(3)); // the start: the cue, then round to the last item (loop_move)
        assertEquals(1, endCues());
        // Written through AppHelper, so the service is expected to read the preference on the next
        // move.
        AppHelper.putBooleanPref(service, "loop_move", false);
        assertEquals(Arrays.asList(), gestures(4)); // the end with looping off: the cue only
        assertEquals(1, endCues());
    }

    @Test
    public void listItemModeMovesAmongTheItemsOnlyAndEndsWhenAnotherModeIsChosen() {
        AccessibilityNodeInfo list = node("android.widget.ListView", null, 100);
        AccessibilityNodeInfo alpha = button("Alpha", 100);
        shadowOf(list).addChild(alpha);
        shadowOf(list).addChild(button("Beta", 200));
        window(button("Title", 0), list, button("Done", 700));
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, alpha);
        heard();
        // Backward from the first mode: window, scroll (the web modes are left out off web content), list item.
        assertEquals(Arrays.asList(string(R.string.granularity_window), string(R.string.granularity_scroll), string(R.string.granularity_list_item)), gestures(7, 7, 7));
        // Previous and next item stay inside the list. Going forward past Beta wraps round to
        // Alpha.
        assertEquals(Arrays.asList(role("Beta"), role("Alpha")), gestures(2, 2)); // round to the first item, not to Title
        // Choosing the scroll mode ends list item mode. After that, next-item steps go from Alpha
        // to Beta and on past the list to Done.
        assertEquals(Arrays.asList(string(R.string.granularity_scroll), role("Beta"), role("Done")), gestures(8, 4, 4));
    }

    @Test
    public void webModesAreOfferedOnWebContentOnlyAndMoveByElement() {
        AccessibilityNodeInfo intro = node("android.view.View", "Intro", 100);
        AccessibilityNodeInfo heading = node("android.view.View", "Chapter 2", 300);
        for (AccessibilityNodeInfo n : new AccessibilityNodeInfo[]{intro, heading}) {
            n.addAction(AccessibilityAction.ACTION_NEXT_HTML_ELEMENT);
            n.addAction(AccessibilityAction.ACTION_PREVIOUS_HTML_ELEMENT);
        }
        // The page: from Intro the next heading is Chapter 2 (the web view focuses it); after it there is none.
        shadowOf(intro).setOnPerformActionListener((action, args) -> {
            if (action == AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT && "HEADING".equals(args.getString(AccessibilityNodeInfo.ACTION_ARGUMENT_HTML_ELEMENT_STRING))) {
                send(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, heading);
                return true;
            }
            // Any other action, apart from taking accessibility focus, is refused, so requests for
            // other element types fail.
            return action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS;
        });
        // Chapter 2 has no later heading, so its next-element request returns false and the
        // service cues the end.
        shadowOf(heading).setOnPerformActionListener((action, args) -> action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
        AccessibilityNodeInfo page = node("android.webkit.WebView", null, 0);
        shadowOf(page).addChild(intro);
        shadowOf(page).addChild(heading);
        AccessibilityNodeInfo note = node("android.widget.TextView", "Note", 700);
        window(page, note);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, intro);
        heard();
        // On a web node, backward from the default mode passes window, then the two web modes
        // shown.
        assertEquals(Arrays.asList(string(R.string.granularity_window), string(R.string.granularity_web_control), string(R.string.granularity_web_heading)), gestures(7, 7, 7));
        endCues();
        // In heading mode a next step asks Intro for its next HEADING element and speaks what the
        // listener focused.
        assertEquals(Arrays.asList("Chapter 2"), gestures(2));
        assertEquals(Arrays.asList(), gestures(2)); // no further heading: the cue
        assertEquals(1, endCues());
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, note);
        heard();
        // Forward from default goes to window and back again, and one more backward step gives
        // scroll, not a web mode.
        assertEquals(Arrays.asList(string(R.string.granularity_window), string(R.string.granularity_scroll)), gestures(8, 7)); // off the page the web modes are skipped
    }

    @Test
    public void windowsAreVisitedInTurnByGestureAndByTheWindowMode() {
        AccessibilityNodeInfo play = button("Play", 100);
        AccessibilityNodeInfo stop = button("Stop", 200);
        // The second window() call replaces the active root with the dialog, so the service has to
        // reach the app's nodes through the window list set below.
        AccessibilityNodeInfo app = window(play, stop);
        AccessibilityNodeInfo ok = button("OK", 500);
        AccessibilityNodeInfo cancel = button("Cancel", 600);
        AccessibilityNodeInfo dialog = window(ok, cancel);
        List<AccessibilityWindowInfo> windows = new ArrayList<>();
        for (AccessibilityNodeInfo root : new AccessibilityNodeInfo[]{app, dialog}) {
            AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
            // Ids follow list order: 1 for the app, 2 for the dialog.
            shadowOf(window).setId(windows.size() + 1);
            shadowOf(window).setRoot(root);
            shadowOf(root).setAccessibilityWindowInfo(window);
            for (int i = 0; i < root.getChildCount(); i++) shadowOf(root.getChild(i)).setAccessibilityWindowInfo(window);
            windows.add(window);
        }
        shadowOf(play).setAccessibilityWindowInfo(windows.get(0));
        shadowOf(stop).setAccessibilityWindowInfo(windows.get(0));
        shadowOf(ok).setAccessibilityWindowInfo(windows.get(1));
        shadowOf(cancel).setAccessibilityWindowInfo(windows.get(1));
        // The service's window list, in the order it steps through them.
        shadowOf(service).setWindows(windows);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, stop);
        heard();
        endCues();
        // Gesture 34, next window, moves from the app to the dialog's first item.
        assertEquals(Arrays.asList(role("OK")), gestures(34));
        assertEquals(Arrays.asList(), gestures(34)); // no window after this one: the cue
        assertEquals(1, endCues());
        // Gesture 33, previous window, lands on the first item of the app window.
        assertEquals(Arrays.asList(role("Play")), gestures(33));
        // In window mode a next step visits the next window, just as gesture 34 does.
        assertEquals(Arrays.asList(string(R.string.granularity_window), role("OK")), gestures(7, 2));
        assertEquals(Arrays.asList(role("Stop")), gestures(1)); // back: the last item of the window before
        assertEquals(0, endCues());
    }

    /** The system's broadcast of a stream's new level (Robolectric's AudioManager sends none). */
    void sendVolume(int stream, int before) {
        // Sends the level the stream has now, after the service changed it. The caller passes the
        // level it had before.
        service.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", service.audioManager.getStreamVolume(stream))
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", before));
        // The broadcast is handled on the main looper, so it must be drained before lastSpoken is
        // read.
        idle();
    }

    @Test
    public void speedAndVolumeStepsAreStoredAndSpokenWithinTheirLimits() throws InterruptedException {
        AccessibilityNodeInfo play = button("Play", 100);
        window(play);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, play);
        // Five steps forward through the reading units reach speech speed.
        gestures(times(8, 5));
        assertEquals(string(R.string.granularity_speed), service.lastSpoken);
        heard();
        // Each step changes the rate by 5: two steps down give 45, then 40. The new rate is both
        // stored and applied to the engine.
        assertEquals(Arrays.asList("45", "40"), gestures(2, 2)); // down the screen: slower
        assertEquals(40, AppHelper.getIntPref(service, "tts_speed", 0));
        assertEquals(40, engine.speechRate);
        List<String> faster = gestures(times(1, 13));
        // From 40, step i gives 40 + 5i. Steps 11 and 12 give 95 and 100, and step 13 stays at
        // 100, the upper limit.
        assertEquals(Arrays.asList("95", "100", "100"), faster.subList(10, 13));
        assertEquals(100, AppHelper.getIntPref(service, "tts_speed", 0));
        // From 100, step i gives 100 - 5i, which reaches 0 at step 20. Step 21 stays at 0, so the
        // last two spoken values are both 0.
        assertEquals(Arrays.asList("0", "0"), gestures(times(2, 21)).subList(19, 21));
        // Speech volume (the accessibility stream) and media volume; the system's broadcast of the new level is announced.
        AudioManager audio = service.audioManager;
        assertEquals(Arrays.asList(string(R.string.granularity_volume)), gestures(8));
        // Two steps up leave the accessibility stream at 2.
        gestures(1, 1);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
        sendVolume(AudioManager.STREAM_ACCESSIBILITY, 1);
        // The percentage uses integer division, 2 * 100 / max. With a maximum of 15 that is 13.
        assertEquals(service.getString(2131756017, string(2131756208), 2 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_ACCESSIBILITY)), service.lastSpoken);
        // Three steps down from 2 stop at 0, and the service's own copy of the level follows the
        // stream.
        gestures(2, 2, 2);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY));
        assertEquals(0, service.accessibilityVolume);
        assertEquals(Arrays.asList(string(R.string.granularity_music_volume)), gestures(8));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at the maximum, a step up cannot raise the level, so the following step down
        // leaves it at max - 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        gestures(1, 2);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Thread.sleep(60); // the receiver drops a level announced within 50 ms (wall clock) of the last one
        sendVolume(AudioManager.STREAM_MUSIC, max);
        // The percentage is (max - 1) * 100 / max. With a maximum of 15 that is 93.
        assertEquals(service.getString(2131756017, string(2131756212), (max - 1) * 100 / max), service.lastSpoken);
    }

    @Test
    public void aFocusedNodeWhoseTextChangesIsSpokenAgainOnce() {
        AccessibilityNodeInfo progress = node("android.widget.TextView", "Downloading 10%", 100);
        window(progress, button("Cancel", 200));
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, progress);
        heard();
        // The service's own node object. Changing its text stands in for what the service would
        // read back from the app.
        AccessibilityNodeInfo focused = service.focusManager.currentNode;
        focused.setText("Downloading 50%"); // what refresh() reads back from the app on a device
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, focused);
        idle();
        // A content change on the focused node speaks its new text.
        assertEquals(Arrays.asList("Downloading 50%"), heard());
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, focused);
        idle();
        assertEquals(Arrays.asList(), heard()); // the same text: not again
        // Moving focus to Cancel, so the progress text is no longer the focused node.
        gestures(4);
        focused.setText("Downloading 90%");
        send(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, focused);
        idle();
        assertEquals(Arrays.asList(), heard()); // no longer focused: not spoken
    }

    /** Nodes from the system are sealed (findFocus asks that); this one's window has no input focus. */
    static void sealed(AccessibilityNodeInfo root) {
        // setSealed is not public, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(root, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void aNewWindowGetsFocusOnItsFocusedFieldOrItsFirstItemWhenTheSettingIsOn() {
        AccessibilityNodeInfo play = button("Play", 100);
        window(play);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, play);
        // Makes the focused node look gone, so the next window change has to look for a new focus.
        shadowOf(service.focusManager.currentNode).setRefreshReturnValue(false); // its window is gone
        sealed(window(node("android.widget.TextView", "Settings", 50), button("Wi-Fi", 200)));
        heard();
        send(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null);
        idle();
        assertEquals(Arrays.asList(), heard()); // the setting is off: focus is left alone
        // The static switch read by the service. resetAll in connect turns it off again for the
        // next test.
        AppSettings.actionAutoNode = true; // as the settings switch sets it
        send(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null);
        idle();
        // With no field holding input focus, the first item, Settings, receives focus and is
        // spoken.
        assertEquals(Arrays.asList("Settings"), heard());
        shadowOf(service.focusManager.currentNode).setRefreshReturnValue(false);
        AccessibilityNodeInfo name = node("android.widget.EditText", "Ann", 300);
        name.setEditable(true);
        name.setFocusable(true);
        name.setFocused(true);
        // The field is focused, so it wins over Back, the window's first item, and is spoken with
        // the edit role.
        sealed(window(button("Back", 50), name));
        send(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null);
        idle();
        assertEquals(Arrays.asList("Ann " + string(R.string.role_edit)), heard());
    }

    @Test
    public void aKnownTranslationFollowsItsUnitOnceUnlessTheNextStepComesFirst() {
        // Earlier translations, as the server's replies stay cached (key: from, to, function, text).
        app.dallator.TranslationHelper.translationCache.put("enzhov1Ciao", "{\"code\":0,\"data\":{\"trans_result\":{\"dst\":\"你好\"}}}");
        app.dallator.TranslationHelper.translationCache.put("enzhov1mondo", "{\"code\":0,\"data\":{\"trans_result\":{\"dst\":\"世界\"}}}");
        AccessibilityNodeInfo words = node("android.widget.TextView", "Ciao mondo", 100);
        window(words);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, words);
        // Two steps forward through the reading units reach words.
        gestures(8, 8);
        heard();
        service.onGesture(2);
        // Without idling between the two steps, the first word's delayed translation is still
        // pending when focus moves on, so it is dropped.
        service.onGesture(2); // before the first word's translation is due
        idle();
        assertEquals(Arrays.asList("Ciao", "mondo", "世界"), heard()); // the second 500 ms later, once
        // With idle() after each step, every word is followed by its own translation.
        assertEquals(Arrays.asList("mondo", "世界", "Ciao", "你好"), gestures(1, 1));
    }

    @Test
    public void aWindowShownAgainGetsBackTheItemLastFocusedInIt() {
        AppSettings.actionAutoNode = true;
        AccessibilityNodeInfo stop = button("Stop", 200);
        AccessibilityNodeInfo player = window(button("Play", 100), stop);
        AccessibilityWindowInfo playerWindow = AccessibilityWindowInfo.obtain();
        // The window id the service remembers the player's last focused item under.
        shadowOf(playerWindow).setId(7);
        shadowOf(player).setAccessibilityWindowInfo(playerWindow);
        shadowOf(stop).setAccessibilityWindowInfo(playerWindow);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, stop);
        AccessibilityNodeInfo focused = service.focusManager.currentNode;
        shadowOf(focused).setRefreshReturnValue(false); // the player's window gives way to a dialog
        // The old focused node no longer belongs to any window, so the dialog's item is chosen
        // instead.
        shadowOf(focused).setAccessibilityWindowInfo(null);
        sealed(window(button("Allow", 300)));
        send(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null);
        idle();
        assertEquals(role("Allow"), service.lastSpoken);
        shadowOf(service.focusManager.currentNode).setRefreshReturnValue(false); // the dialog is gone, the player back
        shadowOf(focused).setRefreshReturnValue(true);
        // The player's tree is active again, and its remembered item is Stop, not its first item
        // Play.
        shadowOf(service).setRootInActiveWindow(player);
        heard();
        send(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, null);
        idle();
        assertEquals(Arrays.asList(role("Stop")), heard());
    }

    @Test
    public void anEditFieldsOwnStepsAreSpokenOncePerUnit() {
        android.app.Activity app = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A real view, so its own accessibility actions move the text cursor and send traversal
        // events.
        android.widget.EditText field = new android.widget.EditText(app); // another app's field
        field.setText("Ok go");
        app.setContentView(field);
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager) app.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
        // The view sends accessibility events only while the manager reports itself enabled.
        shadowOf(manager).setEnabled(true);
        AccessibilityNodeInfo node = field.createAccessibilityNodeInfo();
        // Routes actions the service performs on the node to the view itself.
        shadowOf(node).setOnPerformActionListener((action, args) -> field.performAccessibilityAction(action, args));
        window(node);
        service.focusManager.accessibilityFocus(node);
        gestures(8, 8); // word
        heard();
        int sent = 0;
        // After each step, passes the events the view sent since the previous step to the service,
        // as the system would.
        for (int step : new int[]{2, 2, 1}) {
            service.onGesture(step);
            // The system hands the field's events to the service.
            List<AccessibilityEvent> events = shadowOf(manager).getSentAccessibilityEvents();
            for (AccessibilityEvent event : events.subList(sent, events.size())) service.onAccessibilityEvent(event);
            sent = events.size();
            idle();
        }
        // Next twice gives Ok and go. Back once gives go again, because the cursor sits after it.
        assertEquals(Arrays.asList("Ok", "go", "go"), heard());
    }

    @Test
    public void scrollGesturesAndTheScrollModeScrollTheListAroundTheFocusOrCue() {
        AccessibilityNodeInfo list = node("android.widget.ListView", null, 0);
        list.addAction(AccessibilityAction.ACTION_SCROLL_FORWARD);
        AccessibilityNodeInfo item = button("Alpha", 100);
        shadowOf(list).addChild(item);
        AccessibilityNodeInfo title = button("Title", 700);
        window(list, title);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, item);
        endCues();
        // Gesture 6 scrolls forward and gesture 5 scrolls backward, on the scrollable list that
        // contains the focus.
        gestures(6, 5);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD), shadowOf(list).getPerformedActions());
        gestures(7, 7); // the scroll mode
        assertEquals(string(R.string.granularity_scroll), service.lastSpoken);
        gestures(2);
        // In scroll mode a next step performs the third action, a forward scroll.
        assertEquals(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, (int) shadowOf(list).getPerformedActions().get(2));
        assertEquals(0, endCues());
        window(title); // nothing on screen scrolls
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, title);
        // A scroll gesture with nothing scrollable on screen only plays the end cue.
        gestures(6);
        assertEquals(1, endCues());
    }

    @Test
    public void onlyTheReadingUnitsChosenInTheSettingsAreOffered() throws Exception {
        TestServer.ensureRunning();
        android.preference.MultiSelectListPreference units = (android.preference.MultiSelectListPreference) SettingsTest.openSettings().findPreference("menu_granularity");
        java.util.Set<String> chosen = new java.util.HashSet<>(Arrays.asList("default", "word", "window"));
        // Calls the change listener just as a user's choice would. It must accept the set before
        // the values are stored.
        assertTrue(units.getOnPreferenceChangeListener().onPreferenceChange(units, chosen));
        units.setValues(chosen);
        AccessibilityNodeInfo play = button("Play", 100);
        window(play);
        send(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, play);
        heard();
        // Only the chosen units are offered, in this order, and the cycle wraps from default back
        // to word.
        assertEquals(Arrays.asList(string(R.string.granularity_word), string(R.string.granularity_window), string(R.string.granularity_default)), gestures(8, 8, 8));
        assertEquals(Arrays.asList(string(R.string.granularity_window), string(R.string.granularity_word)), gestures(7, 7));
    }
}
