/*
 * Binds each action key to gesture 20 on a service connected by ServiceDriver, makes the gesture
 * and checks the speech, node actions, started activities or stored preferences that result.
 * window() installs the accessibility tree that the node and virtual-screen actions read, and its
 * items are built with ServiceJobsTest's helpers. Under the paused looper, gesture() idles for a
 * second after each gesture so posted work is done before the assertions.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.camera.AppSettings;
import app.dallator.AppHelper;
import app.dallator.TranslationHelper;
import com.mivotro.reader.editmode.VirtualScreenActivity;

/** The action keys the gesture, hot-key and menu lists offer, each run by a gesture bound to it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServiceActionsTest {
    TalkBackService service;

    @Before
    public void connect() {
        // Static settings from earlier tests, such as the gesture cache, are cleared before the
        // service connects.
        AppSettings.resetAll();
        service = ServiceDriver.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the start announcement
        service.lastSpoken = "";
    }

    @After
    public void stop() {
        service.onUnbind(null);
    }

    /** Binds key to a two-finger gesture as the settings screen stores it, then makes the gesture. */
    void gesture(String key) {
        AppHelper.putStringPref(service, "gesture_20", key);
        // Both the stored preference and AppSettings.gestureCache[20] get the key, so the gesture
        // runs the new key whichever of the two it reads.
        AppSettings.gestureCache[20] = key;
        service.onGesture(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        // The root is a FrameLayout without text; the children are added in order and the root
        // becomes the active window the service reads.
        AccessibilityNodeInfo root = ServiceJobsTest.node("android.widget.FrameLayout", null, 0);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        shadowOf(service).setRootInActiveWindow(root);
        return root;
    }

    @Test
    public void timeBatteryTranslationAndStopAreSpoken() {
        java.text.DateFormat clock = android.text.format.DateFormat.getTimeFormat(service);
        // The time is formatted before and after the gesture, so a minute changing meanwhile still
        // matches one of them.
        String before = clock.format(new java.util.Date());
        gesture("read_time");
        assertTrue(service.lastSpoken, service.lastSpoken.equals(before) || service.lastSpoken.equals(clock.format(new java.util.Date())));
        // Level 41 of scale 50 is 82 percent, the number battery_level is expected to be filled
        // with.
        service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 41).putExtra("scale", 50).putExtra("status", 3));
        shadowOf(Looper.getMainLooper()).idle();
        gesture("read_battery");
        assertEquals(service.getString(R.string.battery_level, 82), service.lastSpoken);
        AccessibilityNodeInfo text = ServiceJobsTest.node("android.widget.TextView", "Good night", 100);
        window(text);
        // Hovering makes the text node the focused item whose words translate reads.
        service.onHoverFocus(text, null);
        // A kept translation (the stand-in server's would keep the words): the action reads it.
        TranslationHelper.translationCache.put("enzhov1Good night", "{\"code\":0,\"data\":{\"trans_result\":{\"dst\":\"Buenas noches\"}}}");
        gesture("translate");
        assertEquals("Buenas noches", service.lastSpoken);
        service.speak("A long page of text");
        gesture("stop_speech");
        // stop_speech must stop the text-to-speech instance that speak() started.
        assertTrue(shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
    }

    /** The switches store the new state (auto_trans under trans_auto) and speak it under their names. */
    @Test
    public void switchesSpeakTheirNameAndNewState() {
        // keys and names run in parallel: the index of a key in keys gives its spoken name in
        // names.
        java.util.List<String> keys = Arrays.asList(service.getResources().getStringArray(R.array.keys));
        String[] names = service.getResources().getStringArray(R.array.names);
        // Each pair is the action key and the preference it writes; auto_trans is the only one
        // stored under another name.
        String[][] switches = {{"auto_trans", "trans_auto"}, {"auto_ocr", "auto_ocr"}, {"auto_speak", "auto_speak"}, {"swipe_dy", "swipe_dy"}};
        for (String[] key : switches) {
            boolean swipe = key[0].equals("swipe_dy");
            // The first gesture turns a switch on and the second turns it off, so each switch ends
            // where it started.
            gesture(key[0]);
            assertTrue(AppHelper.getBooleanPref(service, key[1], false));
            // swipe_dy speaks its own on and off words, padded with spaces, instead of
            // R.string.open and R.string.close.
            assertEquals(names[keys.indexOf(key[0])] + " " + (swipe ? " 已开启 " : service.getString(R.string.open)), service.lastSpoken);
            gesture(key[0]);
            assertEquals(names[keys.indexOf(key[0])] + " " + (swipe ? " 已关闭 " : service.getString(R.string.close)), service.lastSpoken);
        }
    }

    @Test
    public void nodeActionsWorkOnTheFocusedItemAndFirstAndLastMoveFocus() {
        AccessibilityNodeInfo first = ServiceJobsTest.button("Inbox", 100);
        AccessibilityNodeInfo field = ServiceJobsTest.node("android.widget.EditText", "Dear Ann", 200);
        field.setEditable(true);
        field.setFocusable(true);
        AccessibilityNodeInfo last = ServiceJobsTest.button("Send", 300);
        window(first, field, last);
        gesture("last_item");
        // last_item moves focus to the last node of the window.
        assertEquals(last, service.focusManager.currentNode);
        gesture("click");
        gesture("long_click");
        // The recorded actions show focus came first, followed by click and long click on that
        // same node.
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK,
                AccessibilityNodeInfo.ACTION_LONG_CLICK), shadowOf(last).getPerformedActions());
        gesture("first_item");
        assertEquals(first, service.focusManager.currentNode);
        service.onHoverFocus(field, null);
        gesture("select_all");
        Pair<Integer, Bundle> select = shadowOf(field).getPerformedActionsWithArgs().stream()
                .filter(a -> a.first == AccessibilityNodeInfo.ACTION_SET_SELECTION).findFirst().get();
        assertEquals(0, select.second.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT));
        // "Dear Ann" has 8 characters, so select all sets the selection from 0 to 8.
        assertEquals(8, select.second.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT));
        gesture("share_text");
        Intent chooser = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text is shared as a send intent wrapped in a chooser.
        assertEquals("Dear Ann", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        gesture("screenshot");
        // screenshot performs the global screenshot action exactly once.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void theAppsScreensOpenInANewTaskAndTheVirtualScreenGetsTheScreensTexts() {
        window(ServiceJobsTest.node("android.widget.TextView", "Weather", 100), ServiceJobsTest.button("Refresh", 200));
        gesture("virtual_screen");
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals("com.mivotro.reader.editmode.VirtualScreenActivity", open.getComponent().getClassName());
        // The virtual screen gets the texts in tree order; the activity joins them with newlines
        // into its text.
        assertEquals(Arrays.asList("Weather", "Refresh"), open.getStringArrayListExtra("all"));
        assertEquals("Weather\nRefresh", Robolectric.buildActivity(VirtualScreenActivity.class, open).setup().get().text);
        // With no text on screen, the virtual screen activity finishes as soon as it is set up.
        window(); // a screen with no text: the virtual screen closes at once
        gesture("virtual_screen");
        assertTrue(Robolectric.buildActivity(VirtualScreenActivity.class, shadowOf(service).getNextStartedActivity()).setup().get().isFinishing());
        String[][] screens = {{"reader", "editmode.ReaderActivity"}, {"camera", "CameraActivity"}, {"dict", "settings.DictActivity"},
                {"ai_chat", "settings.ChatActivity"}, {"voice_settings", "settings.VoicerActivity"}};
        for (String[] screen : screens) {
            gesture(screen[0]);
            open = shadowOf(service).getNextStartedActivity();
            assertEquals(screen[0], "com.mivotro.reader." + screen[1], open.getComponent().getClassName());
            // Every screen is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when an
            // activity is started from a service.
            assertTrue(screen[0], (open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
