/*
 * Tests TalkBackService as a user would use it, with Robolectric and a paused main looper. Each
 * test builds an unsealed node tree with node, button and window, then feeds hover events, gesture
 * ids, broadcasts, action names or speech results. It advances the looper as far as delayed work
 * needs, then checks lastSpoken, focusManager.currentNode, dialogs, the clipboard or the actions
 * recorded on node shadows. No lookup connection is installed here, so the service can only reach
 * nodes by walking from the active root. connect and stop bracket every test, because the service
 * sets and clears shared static fields.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Notification;
import java.util.ArrayList;
import java.util.HashMap;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.camera.AppSettings;
import app.dallator.AppHelper;
import app.dallator.CountDownTask;

/** The accessibility service as a user switches it on: start, gestures, focus and speech. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServiceJobsTest {
    TalkBackService service;

    @Before
    public void connect() {
        // Cleared before the service starts, so settings changed by an earlier test do not leak
        // into this one.
        AppSettings.resetAll();
        service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
    }

    @After
    public void stop() {
        // Some tests have already unbound the service and connected again, so this always stops
        // the service that is current.
        service.onUnbind(null);
    }

    /**
     * Every node spans the full width of 400, is 80 tall from top, is visible and enabled, and
     * belongs to com.example.app unless the caller changes it.
     */
    static AccessibilityNodeInfo node(String cls, String text, int top) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setText(text);
        n.setPackageName("com.example.app");
        n.setVisibleToUser(true);
        n.setEnabled(true);
        n.setBoundsInScreen(new Rect(0, top, 400, top + 80));
        return n;
    }

    /** A window: a frame holding the given nodes. */
    AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, 0);
        root.setBoundsInScreen(new Rect(0, 0, 400, 800));
        for (AccessibilityNodeInfo child : children) {
            // The children stay unsealed, so the test can still change them after the window is
            // built.
            shadowOf(root).addChild(child);
        }
        // Replaces any earlier root, so calling window again swaps the screen.
        shadowOf(service).setRootInActiveWindow(root);
        return root;
    }

    /**
     * Clickable and focusable, so the service treats it as an actionable item and speaks the
     * button role after its text.
     */
    static AccessibilityNodeInfo button(String text, int top) {
        AccessibilityNodeInfo n = node("android.widget.Button", text, top);
        n.setClickable(true);
        n.setFocusable(true);
        return n;
    }

    void hover(AccessibilityNodeInfo n) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        ((org.robolectric.shadows.ShadowAccessibilityRecord) org.robolectric.shadow.api.Shadow.extract(event)).setSourceNode(n);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void startSetsTheSharedPartsAnnouncesItselfAndStopClearsThem() {
        assertSame(service, TalkBackService.instance);
        assertSame(service, AppHelper.accessService);
        assertTrue(CountDownTask.instance != null && service.focusManager != null && service.speaker != null);
        // The start-up announcement is posted, not spoken at once, so one second of looper time
        // has to pass first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Screen reader is on", service.lastSpoken);
        service.onUnbind(null);
        assertNull(TalkBackService.instance);
        assertNull(AppHelper.accessService);
        // All three shared references are cleared by onUnbind, so a later service never sees a
        // stopped one.
        assertNull(CountDownTask.instance);
    }

    @Test
    public void gesturesRunTheirGlobalActions() {
        // The gesture ids are sent in this order and must give back, home and recents in the same
        // order.
        service.onGesture(15);
        service.onGesture(13);
        service.onGesture(9);
        assertEquals(java.util.Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void hoverSpeaksWithRoleAndSwipesMoveOn() {
        AccessibilityNodeInfo play = button("Play", 100);
        AccessibilityNodeInfo stop = button("Stop", 200);
        window(play, stop);
        hover(play);
        // Hover speaks the text followed by the button role string, separated by a space.
        assertEquals("Play " + service.getString(R.string.role_button), service.lastSpoken);
        // Gesture 4 moves to the next item in tree order and gesture 3 moves back.
        service.onGesture(4);
        assertEquals(stop, service.focusManager.currentNode);
        assertTrue(service.lastSpoken.startsWith("Stop"));
        service.onGesture(3);
        assertTrue(service.lastSpoken.startsWith("Play"));
    }

    @Test
    public void menuLabelsAViewAndTheLabelIsSpokenAfterwards() {
        AccessibilityNodeInfo icon = node("android.widget.ImageButton", null, 100);
        icon.setClickable(true);
        // nanoTime gives a new id each run, so the label spoken at the end can only be the one set
        // in this test.
        icon.setViewIdResourceName("com.example.app:id/fav" + System.nanoTime());
        window(icon, button("Next page", 300));
        hover(icon);
        service.onGesture(14);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the item by its key instead of a fixed position in the menu.
        int label = service.menuController.keys.indexOf("label");
        assertTrue(label >= 0);
        shadowOf(menu).clickOnItem(label);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != menu && dialog.isShowing());
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText("Favourite");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Moving away and back makes the service speak the icon again, now with the saved label in
        // place of its missing text.
        service.onGesture(4);
        service.onGesture(3);
        assertEquals("Favourite " + service.getString(R.string.role_button), service.lastSpoken);
    }

    @Test
    public void volumeIsAnnouncedOnlyAfterAKey() throws Exception {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // Sent before any volume key, so nothing may be spoken and lastSpoken stays "".
        sendVolume(1);
        assertEquals("", service.lastSpoken);
        // Only after a volume key does a volume broadcast get announced.
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        sendVolume(max);
        // The expected text uses the same string resources as the service, with the stream at its
        // maximum spoken as 100.
        assertEquals(service.getString(2131756017, service.getString(2131756212), 100), service.lastSpoken);
        // The master volume has no stream to ask: its broadcast value (0 to 100) is spoken.
        Thread.sleep(60); // past the 50 ms that drops a second announcement (wall clock)
        // Unlike the stream case, the value 40 is spoken as sent, with no scaling.
        service.sendBroadcast(new Intent("android.media.MASTER_VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_MASTER_VOLUME_VALUE", 40).putExtra("android.media.EXTRA_PREV_MASTER_VOLUME_VALUE", 30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getString(2131756017, service.getString(2131756211), 40), service.lastSpoken);
    }

    void sendVolume(int value) {
        // The previous value is always 0 here, and the stream is always music.
        service.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", value).putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksOfTheFocusedTextOpenOnTapAndCopyOnLongPress() {
        // Holds one web address and one phone number, so the links dialog shows two entries with
        // the number second.
        AccessibilityNodeInfo text = node("android.widget.TextView", "Docs at www.example.com or call 010-88886666", 100);
        window(text);
        hover(text);
        service.executeAction("links");
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("010-88886666", list.getAdapter().getItem(1));
        // Calls the long-click listener directly; it copies the number without opening anything.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("010-88886666", clipboard());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent view = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com", view.getDataString());
    }

    String clipboard() {
        // Throws if nothing has been copied, because getPrimaryClip is then null.
        return ((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void clipboardHistoryTapCopiesAndPastesIntoTheField() {
        AccessibilityNodeInfo meeting = node("android.widget.TextView", "Meeting at 10", 100);
        AccessibilityNodeInfo room = node("android.widget.TextView", "Room 5", 200);
        AccessibilityNodeInfo field = node("android.widget.EditText", "", 300);
        field.setEditable(true);
        field.setFocusable(true);
        window(meeting, room, field);
        hover(meeting);
        // Each copy_cursor copies the focused node's text into the service's history.
        service.executeAction("copy_cursor");
        hover(room);
        service.executeAction("copy_cursor");
        hover(field);
        service.executeAction("clipboard");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The history lists the newest copy first: Room 5 at 0, then Meeting at 10.
        assertEquals("Room 5", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Meeting at 10", dialog.getListView().getAdapter().getItem(1));
        // Tapping an entry copies it at once, and the paste into the focused field follows after a
        // delay, so the looper is run on.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Meeting at 10", clipboard());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service.focusManager.currentNode).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_PASTE));
    }

    @Test
    public void chargerAndDimScreenAreAnnounced() {
        // Level 37 on a scale of 50 is 37 × 100 / 50 = 74 percent, which the announcement must
        // contain.
        service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50).putExtra("status", 3));
        service.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.lastSpoken, service.lastSpoken.startsWith(service.getString(2131755512)) && service.lastSpoken.contains("74"));
        service.executeAction("dim_screen");
        // dim_screen toggles the cover: the first call shows it and the second hides it.
        assertTrue(service.captureHolder.showing);
        assertEquals(service.getString(R.string.enable_dim_screen), service.lastSpoken);
        service.executeAction("dim_screen");
        assertFalse(service.captureHolder.showing);
    }

    void notice(String text, boolean notification) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        event.getText().add(text);
        // Only events with Notification data go through the notification path. Without it, the
        // text is spoken bare, as the last check shows.
        if (notification) event.setParcelableData(new Notification());
        service.onAccessibilityEvent(event);
    }

    @Test
    public void notificationsAreSpokenUnlessTheBlackListHoldsThem() {
        // The black list only takes effect while this preference is on.
        AppHelper.putBooleanPref(service, "notification_black_list", true);
        HashMap<String, ArrayList<String>> black = new HashMap<>();
        // Keys are package names and values are text fragments; "Promo: half price" contains
        // "Promo", so it is dropped.
        black.put("com.example.mail", new ArrayList<>(java.util.Arrays.asList("Promo")));
        AppSettings.setNotificationBlackList(black);
        notice("New mail from Ann", true);
        assertEquals("com.example.mail New mail from Ann", service.lastSpoken);
        notice("Promo: half price", true);
        assertEquals("com.example.mail New mail from Ann", service.lastSpoken);
        // The package is recorded as a notification source once one of its notifications has
        // arrived.
        assertTrue(TalkBackService.getSeenNotificationApps().contains("com.example.mail"));
        notice("Saved", false);
        assertEquals("Saved", service.lastSpoken);
    }

    void say(String phrase) {
        android.os.Bundle results = new android.os.Bundle();
        // results_recognition is the key SpeechRecognizer uses for its result list, so the
        // listener reads the phrase as if the recognizer had heard it.
        results.putStringArrayList("results_recognition", new ArrayList<>(java.util.Arrays.asList(phrase)));
        service.speechListener.onResults(results);
    }

    @Test
    public void voiceTypingInsertsThePhraseAtTheCaret() {
        AccessibilityNodeInfo title = node("android.widget.TextView", "Reply", 100);
        AccessibilityNodeInfo field = node("android.widget.EditText", "Dear Ann", 300);
        field.setEditable(true);
        field.setFocusable(true);
        // The caret sits at 8, the end of "Dear Ann", so the phrase is inserted there and the text
        // becomes "Dear Ann, see you".
        field.setTextSelection(8, 8);
        window(title, field);
        hover(title);
        service.executeAction("voice_input");
        say("see you");
        // The focused title is not editable, so nothing is set and the service speaks its
        // not-found message instead.
        assertEquals("未找到编辑框", service.lastSpoken);
        hover(field);
        service.executeAction("voice_input");
        say(", see you");
        AccessibilityNodeInfo focused = service.focusManager.currentNode;
        boolean set = false;
        // Every recorded action with arguments is checked, so any ACTION_SET_TEXT that carries the
        // full text passes.
        for (android.util.Pair<Integer, android.os.Bundle> action : shadowOf(focused).getPerformedActionsWithArgs()) {
            set |= action.first == AccessibilityNodeInfo.ACTION_SET_TEXT
                    && "Dear Ann, see you".equals(action.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        }
        assertTrue(set);
    }

    /** Voice typing that hears nothing: the audio focus taken when the recognizer got ready is given back. */
    @Test
    public void voiceTypingThatHearsNothingGivesBackTheAudioFocus() {
        service.executeAction("voice_input");
        // Readiness is when the listener takes audio focus, so it must come before the error for
        // there to be focus to give back.
        service.speechListener.onReadyForSpeech(new android.os.Bundle());
        service.speechListener.onError(android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The focus listener abandoned must be the same one the speech listener used to take the
        // focus.
        assertSame(service.speechListener.focusListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void searchFiltersTheOnScreenItemsAndFocusesTheChosenOne() {
        window(button("Play", 100), button("Pause", 200), button("Playlist", 300));
        // Gesture 10 opens the search dialog: an input at child 0 and a result list at child 1.
        service.onGesture(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup layout = (android.view.ViewGroup) shadowOf(dialog).getView();
        ((EditText) layout.getChildAt(0)).setText("pl");
        ListView list = (ListView) layout.getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Playlist", list.getAdapter().getItem(1));
        // Position 1 is Playlist. Choosing it moves focus there after a delay, and the item is
        // spoken with its role.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Playlist " + service.getString(R.string.role_button), service.lastSpoken);
    }

    @Test
    public void aRingingCallIsReadAloudWithTheCallScreen() {
        AppSettings.speakComingCall = true;
        service.registerPhoneStateListener(true);
        AccessibilityNodeInfo answer = button("Answer", 600);
        window(node("android.widget.TextView", "Mobile, Beijing", 100), answer, button("Decline", 700));
        // Calls the phone listener directly, with no telephony shadow, and the window event that
        // follows carries no package.
        service.phoneListener.onCallStateChanged(android.telephony.TelephonyManager.CALL_STATE_RINGING, "10086");
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The number comes first, then each text on the call screen in tree order, joined by
        // spaces.
        assertEquals("10086 Mobile, Beijing Answer Decline", service.lastSpoken);
        assertTrue(service.actionNode != null);
    }

    @Test
    public void theClockAlarmSpeaksTheTimeWhenDueOnlyAndSetsTheNextOne() throws Exception {
        AppSettings.clockEnabled = true; // as the settings screen sets them
        AppSettings.clockInterval = 1; // due within the minute: the service compares with the wall clock
        java.util.Calendar soon = java.util.Calendar.getInstance();
        // Allows the hour the test runs in and the hour of the next minute, so a run just before
        // the hour still counts as due.
        AppSettings.clockHours = new java.util.HashSet<>(java.util.Collections.singleton(Integer.toString(soon.get(java.util.Calendar.HOUR_OF_DAY))));
        soon.add(java.util.Calendar.MINUTE, 1); // the hour it runs in, and the next minute's (22:59 chimes at 23:00)
        AppSettings.clockHours.add(Integer.toString(soon.get(java.util.Calendar.HOUR_OF_DAY)));
        // An alarm broadcast with nothing due must stay silent and still leave one alarm
        // scheduled.
        service.sendBroadcast(new Intent(service, ClockReceiver.class)); // a stray alarm: nothing due yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", service.lastSpoken);
        android.app.AlarmManager alarms = (android.app.AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        long due = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs();
        // The alarm is set on a whole minute, at most one minute ahead.
        assertEquals(0, due % 60000);
        assertTrue(due - System.currentTimeMillis() <= 60000);
        // Sending the scheduled PendingIntent fires the alarm as the alarm manager would.
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        java.text.DateFormat clock = android.text.format.DateFormat.getTimeFormat(service);
        // The minute may turn over between the alarm and this check, so either the current time or
        // the minute before due is accepted.
        assertTrue(service.lastSpoken, service.lastSpoken.equals(clock.format(new java.util.Date())) || service.lastSpoken.equals(clock.format(new java.util.Date(due - 60000))));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size()); // and the next one is set
    }

    @Test
    public void coveringTheProximitySensorStopsSpeechWhenTheActionIsOn() throws Exception {
        // The service is stopped so the sensor and the preference exist before it starts again and
        // looks for them.
        service.onUnbind(null);
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor sensor = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_PROXIMITY);
        shadowOf(sensor).setMaximumRange(5f);
        shadowOf(sensors).addSensor(sensor);
        AppHelper.putBooleanPref(service, "action_proximity", true);
        connect();
        service.setProximityEnabled(true);
        assertTrue(shadowOf(sensors).hasListener(service.proximityListener));
        service.speak("A long page of text");
        // A reading of 0 against a maximum range of 5 counts as covered.
        android.hardware.SensorEvent covered = org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(covered); // at once after switching on: ignored
        assertFalse(stopped());
        // The wait is wall-clock time, not looper time, because the service times its three-second
        // ignore window by the clock.
        Thread.sleep(3100); // readings in the first 3 s after switching on are ignored (wall clock)
        shadowOf(sensors).sendSensorEventToListeners(covered);
        assertTrue(stopped());
    }

    boolean stopped() {
        // Reads the last TextToSpeech instance created, which is the service's speaker, and tells
        // whether its speech was stopped.
        return shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped();
    }
}
