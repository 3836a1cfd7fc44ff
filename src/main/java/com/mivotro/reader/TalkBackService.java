/*
 * Speaks what the user touches or moves to, and turns gestures, hot keys and menu choices into
 * actions. onServiceConnected builds the speech, sound, focus and capture helpers, registers
 * receivers and listeners and publishes the service through instance; shutdown undoes all of that
 * once. Accessibility events, gestures and keys arrive on the main thread. Most of them either
 * speak at once or post numbered ServiceActionTask steps to the shared main-looper handler, often
 * after a short delay so the screen can settle. Speech completion runs afterSpeech, which drains
 * pendingRunnable and advances continuous reading, while many public fields hold state shared with
 * the task and dialog classes.
 */
package com.mivotro.reader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import app.adapter.ApiClient;
import app.anim.ActionRunnable;
import app.audio.TtsManager;
import app.callback.MultiCallback;
import app.camera.AccessibilityStateListener;
import app.camera.AppSettings;
import app.camera.BatteryReceiver;
import app.camera.CallbackDispatcher;
import app.camera.FocusNavigable;
import app.camera.FocusRefreshTask;
import app.camera.NodeBoundsTask;
import app.camera.PendingResult;
import app.camera.ReceiverUtils;
import app.camera.ScreenshotTask;
import app.camera.SpeakScreenTextTask;
import app.camera.ServiceActionTask;
import app.camera.VolumeReceiver;
import app.capture.CaptureHolder;
import app.compat.AccessibilityHelper;
import app.dallator.AccessibilityNodeUtils;
import app.dallator.AppHelper;
import app.dallator.CountDownTask;
import app.dallator.CursorController;
import app.dallator.ProximitySensorListener;
import app.dallator.RecordApi;
import app.dallator.SpeechListener;
import app.dallator.TranslationHelper;
import app.dialog.ChoiceClickListener;
import app.dialog.ClipboardDialogController;
import app.dialog.LinkMenu;
import app.dialog.MenuDialogController;
import app.screenshot.ScreenshotHolder;
import app.support.ServiceHolder;
import app.util.DelayedRunnable;
import app.wrappers.NodeSearchDialog;
import com.mivotro.reader.editmode.ReaderActivity;
import com.mivotro.reader.editmode.VirtualScreenActivity;
import com.mivotro.reader.settings.ChatActivity;
import com.mivotro.reader.settings.DictActivity;
import com.mivotro.reader.settings.VoicerActivity;

/**
 * The screen reader. It speaks what the user touches or moves to, runs the gesture, key and menu
 * actions (executeAction), and owns the speech, sound cues, focus manager, dim overlay, receivers
 * and listeners the rest of the app reaches through instance.
 */
public class TalkBackService extends AccessibilityService {
    /**
     * Set in onServiceConnected and cleared only by shutdown of the same object, so it is null
     * before the service connects and after teardown.
     */
    public static TalkBackService instance;
    /** Labels of the apps seen posting notifications (offered by the notice black/white lists). */
    public static final Set<String> seenNotificationApps = new LinkedHashSet<>();

    /**
     * Every posted task, delayed step and speech callback runs on this main-looper handler, and
     * shutdown drops all of its pending work in one call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CursorController focusManager;
    public TtsManager speaker;
    public sound.SoundPlayer soundPlayer;
    public CaptureHolder captureHolder;
    public AudioManager audioManager;
    public Object floatingWindowOwner;
    /**
     * One-shot work that afterSpeech runs when the current utterance ends or fails;
     * stopVoiceInteraction drops it without running it.
     */
    public Runnable pendingRunnable;
    /**
     * When set, the play_pause action runs it instead of toggling speechPaused.
     */
    public Runnable playPauseAction;
    /**
     * The System UI node under the finger, set on hover enter and cleared at touch start; a touch
     * that ends while it is set posts the release-click steps.
     */
    public AccessibilityNodeInfo systemUiNode;
    public AccessibilityNodeInfo actionNode;
    public AccessibilityNodeInfo lastCopiedNode;
    /**
     * Node handed to NodeBoundsTask when a double tap lands on the launcher package whose icons
     * ignore ACTION_CLICK.
     */
    public AccessibilityNodeInfo tapNode;
    public AccessibilityNodeInfo weChatCallNode;
    /**
     * The last five nodes reported by focus or selection events, newest at index 0.
     */
    public final List<AccessibilityNodeInfo> eventList = new ArrayList<>();
    public ArrayList candidateNodes = new ArrayList();
    /**
     * Text gathered during a long-text copy; setCountingMode(true) replaces it, and
     * setCountingMode(false) copies it when it is not empty.
     */
    public StringBuilder textBuffer = new StringBuilder();
    public int copyCount;
    public boolean countingMode;
    /**
     * Read when the service connects and updated by changeVolume after each accessibility-stream
     * step.
     */
    public int accessibilityVolume;
    /**
     * Non-null while the caption loop is on; the caption action toggles the loop by setting a new
     * Rect or setting it back to null.
     */
    public Rect ocrRect;
    public int densityDpi;
    public int screenWidth;
    public int screenHeight;
    /**
     * True only while the phone state is ringing, as set by the phone listener; speakOrQueue and
     * window-state handling test it together with inCall.
     */
    public boolean autoAnswerCalls;
    /**
     * True only while the phone state is off-hook.
     */
    public boolean inCall;
    public String incomingNumber;
    public boolean shouldSpeakForegroundNotification;
    public boolean focusPending;
    /**
     * Cleared by speak and set again by afterSpeech, so it is true once speech started through
     * speak has finished or failed.
     */
    public boolean forceSpeak = true;
    public boolean isNodeAnnounced;
    public boolean gestureInProgress;
    public boolean voiceTyping;
    /**
     * Continuous reading: while true, each finished utterance moves focus to the next node; a
     * touch start, any gesture reaching the service, or reaching the last node clears it.
     */
    public boolean autoReading;
    public boolean speechPaused;
    /**
     * Time of the last key event or volume step; code that reacts to volume changes checks how
     * recent it is.
     */
    public long lastKeyTime;
    /**
     * The typing echo skips text-change events that arrive less than 1000 ms after this time.
     */
    public long voiceInputTime;
    /**
     * Time of the clock alarm last set, or 0 when none is set; scheduleClockAlarm treats a call
     * within a minute of it as the alarm firing.
     */
    public long clockAlarmTime;
    /**
     * The text most recently passed to speak or speakOrQueue, used by copy_speak and
     * append_copy_speak.
     */
    public String lastSpoken = "";
    /**
     * Description of the focused node when it was last spoken, compared on content changes so
     * unchanged text is not read again.
     */
    public String lastFocusText;
    /** The lessons mark a pending cut here. */
    public boolean cutPending;
    public final Pattern urlPattern = Patterns.WEB_URL;
    public VolumeReceiver volumeReceiver;
    public BatteryReceiver batteryReceiver;
    public AccessibilityStateListener stateListener;
    public ProximitySensorListener proximityListener;
    public PhoneStateListener phoneListener;
    public SpeechListener speechListener;
    public MenuDialogController menuController;
    /**
     * The pending delayed re-read of the focused node; a newer content change replaces it, so only
     * the last change within 300 ms is spoken.
     */
    public FocusRefreshTask refreshTask;
    /**
     * Created on first use and reused afterwards; each acquire holds it for at most 60 seconds.
     */
    public PowerManager.WakeLock wakeLock;

    // ---------------------------------------------------------------- static node helpers

    /** Every node under root in pre-order; empty for a null root. */
    public static ArrayList collectNodes(AccessibilityNodeInfo root) {
        // Uses an explicit stack instead of recursion, and pushes children last-to-first so child
        // 0 pops first and pre-order is kept. For root A with children B and C, and D under B, the
        // result is A, B, D, C.
        ArrayList<AccessibilityNodeInfo> list = new ArrayList<>();
        if (root == null) {
            return list;
        }
        ArrayList<AccessibilityNodeInfo> stack = new ArrayList<>();
        HashSet<AccessibilityNodeInfo> seen = new HashSet<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            AccessibilityNodeInfo node = stack.remove(stack.size() - 1);
            // Null children are skipped, and the seen set stops a node that compares equal to one
            // already visited from being listed or expanded twice.
            if (node == null || !seen.add(node)) {
                continue;
            }
            list.add(node);
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                stack.add(node.getChild(i));
            }
        }
        return list;
    }

    public static CharSequence nodeText(AccessibilityNodeInfo node) {
        // Gives an empty string for a null node or null text, so callers can take length() without
        // checks.
        CharSequence text = node == null ? null : node.getText();
        return text == null ? "" : text;
    }

    public static boolean isNodeFromPackage(AccessibilityNodeInfo node, String pkg) {
        // Exact match on the package name; false for a null node or a null package.
        return node != null && node.getPackageName() != null && node.getPackageName().toString().equals(pkg);
    }

    public static boolean hasViewId(AccessibilityNodeInfo node, String id) {
        // equals is called on the argument, so a node without a resource name gives false; id
        // itself must not be null.
        return node != null && id.equals(node.getViewIdResourceName());
    }

    public static boolean isNodeClassName(AccessibilityNodeInfo node, String cls) {
        return node != null && node.getClassName() != null && node.getClassName().toString().equals(cls);
    }

    /**
     * Places a collapsed caret at pos by giving the same start and end: for an edit field holding
     * "abc", pos 3 puts it after the c. A null node does nothing.
     */
    public static void setSelection(AccessibilityNodeInfo node, int pos) {
        if (node == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, pos);
        args.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, pos);
        node.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, args);
    }

    /**
     * One step of the long-text copy: the first call starts counting, later calls (ActionRunnable
     * 23) move focus on; ServiceActionTask 11 then appends the focused node.
     */
    public static void copyLongText(TalkBackService service) {
        // On the first call counting starts with an empty buffer, and the node already focused is
        // taken at once, without a move.
        if (!service.countingMode) {
            service.setCountingMode(true);
            service.handler.post(new ServiceActionTask(service, 11));
            return;
        }
        service.focusManager.moveNextFrom(service.focusManager.currentNode); // no wrap: the step after the last item ends the copy
        // Gives the focus move 300 ms before step 11 reads and appends the newly focused node.
        service.handler.postDelayed(new ServiceActionTask(service, 11), 300L);
    }

    /** Reads the ringing call aloud: the number, then the texts of the call screen. */
    public static void startIncallReading(TalkBackService service) {
        // Gathers the texts of the active window's nodes into one line behind the number. A null
        // number adds neither text nor a leading space, so "123" and texts ["Incoming", "call"]
        // give "123 Incoming call", and without a number just "Incoming call".
        ArrayList<String> texts = new ArrayList<>();
        AccessibilityNodeUtils.collectNodeTexts(service.getRootInActiveWindow(), texts);
        String number = service.incomingNumber == null ? "" : service.incomingNumber + " ";
        service.speak(number + TextUtils.join(" ", texts));
    }

    public static Collection<String> getSeenNotificationApps() {
        // Returns the live set itself, so later additions show through to callers.
        return seenNotificationApps;
    }

    // ---------------------------------------------------------------- life cycle

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // instance and AppHelper.accessService are set before the helpers below are built;
        // shutdown clears both.
        instance = this;
        AppHelper.accessService = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starting accessibility-stream level, which changeVolume keeps current from then on.
        accessibilityVolume = audioManager.getStreamVolume(AudioManager.STREAM_ACCESSIBILITY);
        focusManager = new CursorController(this);
        speaker = new TtsManager(this);
        soundPlayer = new sound.SoundPlayer(this, AppHelper.getStringPref(this, "sound_package", "1"));
        captureHolder = new CaptureHolder(this);
        // Caches density and the real screen size for the screen-size getters.
        updateDisplayMetrics();

        volumeReceiver = new VolumeReceiver(this);
        IntentFilter volumeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        volumeFilter.addAction("android.media.MASTER_VOLUME_CHANGED_ACTION");
        // Both receivers are registered through ReceiverUtils, and shutdown unregisters both of
        // them.
        ReceiverUtils.registerServiceReceiver(this, volumeReceiver, volumeFilter);
        batteryReceiver = new BatteryReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        ReceiverUtils.registerFilteredReceiver(this, batteryReceiver, batteryFilter);

        // While another spoken-feedback service runs, touch exploration is left to it; the state
        // listener turns it on here once that service is gone.
        if (isOtherTalkBackEnabled()) {
            updateTouchModeFlag(false);
            AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            stateListener = new AccessibilityStateListener(this, manager);
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                manager.addAccessibilityServicesStateChangeListener(stateListener);
            }
        }
        setAccessibilityVolume(AppSettings.getTtsA11y());
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            // Gestures 19 to 45 are two-, three- and four-finger ones (not settable in the XML).
            setInfoFlag(AccessibilityServiceInfo.FLAG_REQUEST_MULTI_FINGER_GESTURES, true);
        }
        proximityListener = new ProximitySensorListener(this);
        setProximityEnabled(AppSettings.getActionProximity());
        // The call-state listener is needed when incoming calls are spoken or when the answer
        // action is on.
        registerPhoneStateListener(AppSettings.getSpeakComingCall() || AppSettings.getActionAnswer());
        // At connect time clockAlarmTime is still 0, so this only schedules the next alarm and
        // speaks nothing.
        scheduleClockAlarm();

        // Shares the service and its handler with the CountDownTask singleton; shutdown clears it
        // again.
        CountDownTask task = new CountDownTask();
        task.context = this;
        task.handler = handler;
        CountDownTask.instance = task;
        // Announces the start and shows the dim overlay again when it was on.
        handler.postDelayed(new ServiceActionTask(this, 19), 500L);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Both onUnbind and onDestroy call shutdown; its guard makes the second call do nothing.
        shutdown();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    private void shutdown() {
        // Skips the work when this object is not the published instance, which covers a repeated
        // call and an older service object after a newer one has connected.
        if (instance != this) {
            return;
        }
        instance = null;
        AppHelper.accessService = null;
        CountDownTask.instance = null;
        // A null token removes every pending runnable and message, including delayed
        // ServiceActionTask steps.
        handler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(volumeReceiver);
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stateListener != null) {
            AccessibilityHelper.removeStateListener(stateListener.manager, stateListener);
        }
        // Each feature is turned off through its own setter: the proximity listener goes inactive,
        // the phone listener is removed with no new one added, the alarm is cancelled and the wake
        // lock released.
        setProximityEnabled(false);
        registerPhoneStateListener(false);
        cancelAlarm();
        setScreenWakeLock(false);
        captureHolder.hide();
        speaker.shutdown();
    }

    @Override
    public void onInterrupt() {
        // Only speech stops; steps already posted to the handler still run.
        stopSpeech();
    }

    // ---------------------------------------------------------------- events

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events that arrive before onServiceConnected has built focusManager are ignored.
        if (focusManager == null || event == null) {
            return;
        }
        AccessibilityNodeInfo source = event.getSource();
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                // Any new touch ends continuous reading and forgets the System UI node from the
                // previous touch.
                autoReading = false;
                systemUiNode = null;
                if (AppSettings.getNoticeTouchStop()) {
                    stopSpeech();
                }
                return;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                // Lifting the finger from a navigation-bar button or a PIN key clicks it.
                if (systemUiNode != null) {
                    if (AppHelper.getBooleanPref(this, "action_navi_bar", false)) {
                        handler.post(new ServiceActionTask(this, 0));
                    }
                    handler.post(new ServiceActionTask(this, 1));
                }
                return;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER: {
                if (source == null) {
                    return;
                }
                // Only a System UI node is kept for the release click; any other node clears it.
                systemUiNode = isNodeFromPackage(source, "com.android.systemui") ? source : null;
                // Hover lands on the innermost view, so the nearest node that focusableMatcher
                // accepts, itself or an ancestor, takes focus; the touched node is the fallback.
                AccessibilityNodeInfo target = AccessibilityNodeUtils.findSelfOrAncestor(source, AccessibilityNodeUtils.focusableMatcher);
                if (target == null) {
                    target = source;
                }
                // Moving inside the node that already has focus does not speak it again.
                if (!target.equals(focusManager.currentNode)) {
                    onHoverFocus(target, event);
                }
                return;
            }
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                // Focus set by this service was recorded before the action was sent.
                if (source != null && !source.equals(focusManager.currentNode)) {
                    // Focus moved by anything other than this service is adopted and spoken.
                    focusManager.setCurrentNode(source);
                    speak(getSpokenText(source, event));
                }
                return;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                if (source != null) {
                    // Newest first; the loop trims the list to five entries, so a sixth event
                    // drops the entry at index 5, the oldest.
                    eventList.add(0, source);
                    while (eventList.size() > 5) {
                        eventList.remove(5);
                    }
                }
                return;
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                playCue("clicked");
                return;
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED: {
                // Typing echo on the focused edit field; the text set by voice typing is not
                // echoed.
                if (source == null || !source.equals(focusManager.currentNode)
                        || System.currentTimeMillis() - voiceInputTime < 1000L || event.getText().isEmpty()) {
                    return;
                }
                // Only the first text entry is used, and fromIndex with addedCount locates the
                // inserted run: text "hello" with from 4 and added 1 speaks "o".
                CharSequence text = event.getText().get(0);
                int from = event.getFromIndex();
                int added = event.getAddedCount();
                if (text != null && added > 0 && from >= 0 && from + added <= text.length()) {
                    speak(text.subSequence(from, from + added).toString());
                } else if (event.getBeforeText() != null && event.getRemovedCount() > 0) {
                    // A pure deletion reads the removed run from the before-text, clamped to its
                    // length: before "hello", from 3, removed 2 gives end 5 and speaks "lo".
                    CharSequence before = event.getBeforeText();
                    int end = Math.min(before.length(), from + event.getRemovedCount());
                    if (from >= 0 && from < end) {
                        speak(before.subSequence(from, end).toString());
                    }
                }
                return;
            }
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY: {
                // An edit field moved its own caret by a unit (CursorController's step on it): the
                // unit passed over is spoken; the selection change that comes with it is not.
                CharSequence text = event.getText().isEmpty() ? null : event.getText().get(0);
                // Backward movement reports fromIndex above toIndex, so the pair is put in order:
                // from 5 to 4 still reads the character at index 4.
                int from = Math.min(event.getFromIndex(), event.getToIndex());
                int to = Math.max(event.getFromIndex(), event.getToIndex());
                if (text != null && from >= 0 && to <= text.length()) {
                    String unit = text.subSequence(from, to).toString();
                    // A lone space would be silent, so its symbol name is spoken instead.
                    speak(unit.equals(" ") ? getString(R.string.sym_space) : unit);
                }
                return;
            }
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED: {
                // A focused node whose text changed is spoken again once speech is idle.
                AccessibilityNodeInfo current = focusManager.currentNode;
                if (source == null || !source.equals(current)) {
                    return;
                }
                // refresh loads the node's current text before the description is built.
                source.refresh();
                String text = getNodeDescription(source);
                // The re-read is debounced: each changed text cancels the previous
                // FocusRefreshTask and restarts the 300 ms wait, so a burst of changes is spoken
                // once.
                if (!text.equals(lastFocusText)) {
                    lastFocusText = text;
                    if (refreshTask != null) {
                        handler.removeCallbacks(refreshTask);
                    }
                    refreshTask = new FocusRefreshTask(this, current, true);
                    handler.postDelayed(refreshTask, 300L);
                }
                return;
            }
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED: {
                CharSequence pkg = event.getPackageName();
                // All text entries of the event, joined with spaces.
                String body = TextUtils.join(" ", event.getText());
                if (!(event.getParcelableData() instanceof Notification)) {
                    // A toast.
                    if (AppHelper.getBooleanPref(this, "notice_toast", true)) {
                        // Type 5 is the type that speakOrQueue can silence during calls.
                        speakOrQueue(5, body);
                    }
                } else if (NotificationListener.instance == null && pkg != null) {
                    // Notifications are handled here only while NotificationListener.instance is
                    // null; the app's label is recorded whether or not
                    // NotificationListener.isSpoken lets the text through.
                    String label = getAppLabel(pkg.toString());
                    seenNotificationApps.add(label);
                    if (NotificationListener.isSpoken(label, body)) {
                        // With notice_source on, which is the default, the app label comes before
                        // the text.
                        speakOrQueue(5, AppHelper.getBooleanPref(this, "notice_source", true) ? label + " " + body : body);
                    }
                }
                return;
            }
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                CharSequence pkg = event.getPackageName();
                String name = pkg == null ? "" : pkg.toString();
                playCue("window_state");
                // Any screen change while the phone rings or a call is active schedules step 5
                // after 300 ms.
                if (autoAnswerCalls || inCall) {
                    handler.postDelayed(new ServiceActionTask(this, 5), 300L);
                }
                if (name.equals("com.tencent.mm")) {
                    weChatCallNode = null; // a WeChat call shows no phone state: each new screen is checked again
                    handler.postDelayed(new ActionRunnable(28, new ServiceHolder(this)), 500L);
                }
                if (name.equals("com.samsung.android.honeyboard")) {
                    // Posts steps 2, 3 and 4, each after 300 ms, for that keyboard package.
                    for (int id = 2; id <= 4; id++) {
                        handler.postDelayed(new ServiceActionTask(this, id), 300L);
                    }
                }
                // Step 6 runs only with the auto-node setting on and no floating window owning the
                // gestures.
                if (AppSettings.getActionAutoNode() && floatingWindowOwner == null) {
                    handler.postDelayed(new ServiceActionTask(this, 6), 300L);
                }
                return;
            }
            default:
        }
    }

    @Override
    protected boolean onGesture(int gestureId) {
        // A floating window that implements FocusNavigable gets the gesture first and consumes it
        // by returning true.
        if (floatingWindowOwner instanceof FocusNavigable && ((FocusNavigable) floatingWindowOwner).navigate(gestureId)) {
            return true;
        }
        // Any gesture that reaches the service ends continuous reading.
        autoReading = false;
        AccessibilityNodeInfo current = focusManager.currentNode;
        if (gestureId == GESTURE_DOUBLE_TAP && current != null) {
            // With FLAG_SERVICE_HANDLES_DOUBLE_TAP set, a double tap runs the chosen labeled action,
            // or clicks the focused node.
            ArrayList actions = focusManager.accessibilityActions;
            if (isNodeFromPackage(current, "com.bbk.launcher2")) {
                // This launcher's icons answer a tap, not ACTION_CLICK.
                tapNode = current;
                handler.post(new NodeBoundsTask(this));
            } else if (actions != null && focusManager.actionIndex >= 0 && focusManager.actionIndex < actions.size()) {
                current.performAction(((AccessibilityNodeInfo.AccessibilityAction) actions.get(focusManager.actionIndex)).getId());
            } else {
                current.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
            return true;
        }
        if (gestureId == GESTURE_DOUBLE_TAP_AND_HOLD && current != null) {
            current.performAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            return true;
        }
        // Other gesture ids run the action bound in settings; ids outside the default name table
        // do nothing but are still consumed, since true is always returned.
        if (gestureId >= 0 && gestureId < AppSettings.defaultGestureNames.length) {
            executeAction(AppSettings.getGestureAction(gestureId));
        }
        return true;
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        lastKeyTime = System.currentTimeMillis();
        int code = event.getKeyCode();
        // The key's name is matched against each hot-key binding's value; the entry's key is the
        // action name.
        String keyName = HotKeyPreferenceClickListener.keyName(event);
        for (Object entry : AppSettings.getHotKeyMap().entrySet()) {
            Map.Entry hotKey = (Map.Entry) entry;
            if (keyName.equals(hotKey.getValue())) {
                // The action runs on key down only, but down and up are both consumed, so the
                // bound key never reaches the app.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    executeAction((String) hotKey.getKey());
                }
                return true;
            }
        }
        // With that setting on and an edit field focused, volume up moves the caret back one unit
        // and volume down moves it forward; otherwise the key passes on through false.
        if ((code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)
                && AppSettings.getKeyVolumeMoveText() && AccessibilityNodeUtils.isEditable(focusManager.currentNode)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (code == KeyEvent.KEYCODE_VOLUME_UP) {
                    focusManager.movePrevByGranularity(1);
                } else {
                    focusManager.moveNextByGranularity(1);
                }
            }
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- speech and cues

    public void speak(String text) {
        // Empty or null text and calls before the TtsManager exists do nothing and leave
        // lastSpoken unchanged.
        if (TextUtils.isEmpty(text) || speaker == null) {
            return;
        }
        lastSpoken = text;
        // Stays false until afterSpeech runs for an utterance.
        forceSpeak = false;
        // Ordinary speech uses speakQueued; typed messages such as notifications go through
        // speakForType.
        speaker.speakQueued(text);
    }

    public void announce(String text) {
        speak(text);
    }

    public void speakOrQueue(int type, String text) {
        if (TextUtils.isEmpty(text) || speaker == null) {
            return;
        }
        // Type 5 text is dropped while the phone rings or a call is active when the
        // notice-call-stop setting is on; unlike speak, forceSpeak is left as it is.
        if (AppSettings.getNoticeCallStop() && type == 5 && (inCall || autoAnswerCalls)) {
            return;
        }
        lastSpoken = text;
        speaker.speakForType(type, text);
    }

    /** Plays the sound cue key. */
    public void playCue(String key) {
        // Before the service connects there is no player and cues are silent.
        if (soundPlayer != null) {
            soundPlayer.play(key);
        }
    }

    public void playHint(String key) {
        playCue(key);
    }

    public void stopSpeech() {
        if (speaker != null) {
            speaker.stopSpeaking();
        }
    }

    public void onSpeechStart() {
    }

    /** Runs the work queued behind the finished utterance (pendingRunnable, continuous reading). */
    public void onSpeechDone() {
        // Posted so that afterSpeech runs on the main thread together with the handler's other
        // work, whatever thread the speech callback came from.
        handler.post(this::afterSpeech);
    }

    /**
     * An error ends the utterance the same way, so pending work and continuous reading do not
     * stall.
     */
    public void onSpeechError() {
        handler.post(this::afterSpeech);
    }

    private void afterSpeech() {
        forceSpeak = true;
        // The field is cleared before the runnable runs, so the runnable may queue a new one for
        // the next utterance without it being wiped.
        Runnable pending = pendingRunnable;
        if (pending != null) {
            pendingRunnable = null;
            pending.run();
        }
        if (autoReading) {
            // If moveNext leaves focus on the same node, the end has been reached and continuous
            // reading stops; with no focused node before the move, reading carries on.
            AccessibilityNodeInfo before = focusManager.currentNode;
            focusManager.moveNext();
            if (before != null && before.equals(focusManager.currentNode)) {
                autoReading = false;
            }
        }
    }

    public void scheduleVibration() {
        // One 30 ms pulse with no delay, only while feed_vibrator is on, which is the default.
        if (AppHelper.getBooleanPref(this, "feed_vibrator", true)) {
            vibrate(new long[]{0, 30});
        }
    }

    public void vibrateAlert() {
        // Two 400 ms pulses 200 ms apart; a repeat index of -1 plays the pattern once.
        vibrate(new long[]{0, 400, 200, 400});
    }

    private void vibrate(long[] pattern) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(pattern, -1);
        }
    }

    public void setScreenWakeLock(boolean on) {
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the lock object is
        // created once and reused.
        if (on) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "reader:listen");
            }
            if (!wakeLock.isHeld()) {
                // The timed acquire lets go by itself after 60 s if setScreenWakeLock(false) never
                // comes; calling again while it is held does not extend it.
                wakeLock.acquire(60000L);
            }
        } else if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // ---------------------------------------------------------------- focus and text

    /** Focuses node, speaks it (or its translation) with the focus cue; true when focused. */
    public boolean onHoverFocus(AccessibilityNodeInfo node, AccessibilityEvent event) {
        // When focusManager refuses the node, nothing is spoken and false is returned.
        if (node == null || !focusManager.accessibilityFocus(node)) {
            return false;
        }
        String text = getSpokenText(node, event);
        // Recorded for the content-change comparison in onAccessibilityEvent.
        lastFocusText = getNodeDescription(node);
        // Clickable, checkable or editable nodes get their own cue.
        playCue(node.isClickable() || node.isCheckable() || node.isEditable() ? "focus_actionable" : "focus");
        if (AppSettings.getTransAuto()) {
            // With auto translation on, the text goes to MultiCallback 13 together with the source
            // text instead of being spoken here.
            TranslationHelper.translateCached(text, new MultiCallback(this, 13, text));
        } else {
            speak(text);
        }
        // A node with nothing to say may be an image: read it by OCR when auto OCR is on.
        if (AppSettings.getAutoOcr() && lastFocusText.isEmpty()) {
            AppHelper.takeScreenshot(this, new PendingResult(this, node));
        }
        return true;
    }

    /** Description, then role and state (left out when isNodeAnnounced says they were spoken). */
    public String getSpokenText(AccessibilityNodeInfo node, AccessibilityEvent event) {
        StringBuilder sb = new StringBuilder(getNodeDescription(node));
        if (!isNodeAnnounced) {
            // Role codes from AppHelper.getNodeRole are grouped into one role word, and codes not
            // listed add nothing. A checked role-2 node with text "Sound" gives "Sound", then the
            // checkbox word, then the checked word.
            int role = AppHelper.getNodeRole(node);
            int roleText = role == 1 || role == 7 || role == 13 ? R.string.role_button
                    : role == 4 ? R.string.role_edit
                    : role == 6 || role == 32 ? R.string.role_image
                    : role == 2 || role == 9 || role == 17 ? R.string.role_checkbox
                    : role == 11 ? R.string.role_switch
                    : role == 10 ? R.string.role_seekbar : 0;
            if (roleText != 0) {
                sb.append(' ').append(getString(roleText));
            }
            if (node.isCheckable()) {
                sb.append(' ').append(getString(node.isChecked() ? R.string.state_checked : R.string.state_unchecked));
            }
            if (node.isSelected()) {
                sb.append(' ').append(getString(R.string.state_selected));
            }
        }
        // trim removes the leading space left behind when the description is empty.
        return sb.toString().trim();
    }

    /** The user's label for the view, else its text and description, else its children's. */
    public String getNodeDescription(AccessibilityNodeInfo node) {
        if (node == null) {
            return "";
        }
        // A label the user saved for the view wins over the view's own texts.
        String label = AppHelper.getNodeLabel(this, node);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        ArrayList<String> texts = new ArrayList<>();
        AccessibilityNodeUtils.collectNodeTexts(node, texts);
        // Empty when there is neither a label nor any text; onHoverFocus uses that to start OCR.
        return TextUtils.join(" ", texts);
    }

    public ArrayList getLabeledActions(AccessibilityNodeInfo node) {
        ArrayList<AccessibilityNodeInfo.AccessibilityAction> list = new ArrayList<>();
        if (node != null) {
            // Only actions with a non-empty label are kept, in the node's order; showActionsDialog
            // indexes into this list. A null node gives an empty list.
            for (AccessibilityNodeInfo.AccessibilityAction action : node.getActionList()) {
                if (!TextUtils.isEmpty(action.getLabel())) {
                    list.add(action);
                }
            }
        }
        return list;
    }

    /** Gives accessibility focus back to node after a dialog or a capture. */
    public void refocusNode(AccessibilityNodeInfo node) {
        if (node != null) {
            // refresh first, so a node that changed while a dialog or capture covered it is
            // current.
            node.refresh();
            focusManager.accessibilityFocus(node);
        }
    }

    /** The node holding input focus in the active window, outside System UI. */
    public AccessibilityNodeInfo findDefaultFocusNode() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // Input focus, not accessibility focus; null when there is no root, or when the node is
        // not visible or belongs to System UI.
        AccessibilityNodeInfo node = root == null ? null : root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
        return node != null && node.isVisibleToUser() && !isNodeFromPackage(node, "com.android.systemui") ? node : null;
    }

    /** The first labeled focus candidate of the active window. */
    public AccessibilityNodeInfo findFallbackFocusNode() {
        for (Object o : collectNodes(getRootInActiveWindow())) {
            AccessibilityNodeInfo node = (AccessibilityNodeInfo) o;
            // The first node in pre-order that both has a label and would be accepted for focus.
            if (AccessibilityNodeUtils.isLabeled(node) && AccessibilityNodeUtils.focusableMatcher.accept(node)) {
                return node;
            }
        }
        return null;
    }

    public AccessibilityNodeInfo findPermissionAllowButton() {
        return findPermissionButton("permission_allow_button|permission_allow_foreground_only_button");
    }

    public AccessibilityNodeInfo findPermissionDenyButton() {
        return findPermissionButton("permission_deny_button|permission_deny_and_dont_ask_again_button");
    }

    private AccessibilityNodeInfo findPermissionButton(String ids) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // Only searched when the active window's package contains "permissioncontroller";
        // otherwise null, even if such ids exist elsewhere.
        if (root == null || root.getPackageName() == null || !root.getPackageName().toString().contains("permissioncontroller")) {
            return null;
        }
        // The first match, in the order findNodesByViewIds returns them.
        ArrayList found = AccessibilityNodeUtils.findNodesByViewIds(root, ids);
        return found.isEmpty() ? null : (AccessibilityNodeInfo) found.get(0);
    }

    /** Whether the node or its children hold a link, a phone number or a clickable span. */
    public boolean hasLinks(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }
        String text = getNodeDescription(node);
        // The description, whether a label or gathered texts, is checked against the URL and phone
        // patterns; clickable spans are looked for only in the node's own text.
        if (urlPattern.matcher(text).find() || Patterns.PHONE.matcher(text).find()) {
            return true;
        }
        CharSequence raw = node.getText();
        return raw instanceof Spanned && ((Spanned) raw).getSpans(0, raw.length(), ClickableSpan.class).length > 0;
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // The text is also added to AppHelper's clipboard history.
        AppHelper.addClipboardEntry(text);
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // The first item's text, or "" when the clip is missing, has no items or holds no text;
        // the append actions build on that.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    // ---------------------------------------------------------------- touch mode and flags

    /** Turns touch exploration (FLAG_REQUEST_TOUCH_EXPLORATION_MODE) on or off. */
    public void updateTouchModeFlag(boolean on) {
        setInfoFlag(AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE, on);
    }

    /** Volume of the accessibility stream (FLAG_ENABLE_ACCESSIBILITY_VOLUME), pref tts_a11y. */
    public void setAccessibilityVolume(boolean on) {
        setInfoFlag(AccessibilityServiceInfo.FLAG_ENABLE_ACCESSIBILITY_VOLUME, on);
    }

    private void setInfoFlag(int flag, boolean on) {
        AccessibilityServiceInfo info = getServiceInfo();
        // There is no info before the service connects, and then nothing changes.
        if (info == null) {
            return;
        }
        // Sets or clears just the one bit: flags 0b0101 with 0b0100 cleared gives 0b0001.
        // setServiceInfo is sent only when the value actually changes.
        int flags = on ? info.flags | flag : info.flags & ~flag;
        if (flags != info.flags) {
            info.flags = flags;
            setServiceInfo(info);
        }
    }

    /** Whether another spoken-feedback accessibility service is on. */
    public boolean isOtherTalkBackEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (android.accessibilityservice.AccessibilityServiceInfo info
                : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)) {
            // Service ids take the form package/class, so any enabled spoken-feedback service
            // whose id does not start with this package and a slash belongs to another app; a null
            // id is skipped.
            if (info.getId() != null && !info.getId().startsWith(getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public void setProximityEnabled(boolean on) {
        if (proximityListener != null) {
            // Does nothing before the listener is built in onServiceConnected.
            proximityListener.setActive(on);
        }
    }

    // ---------------------------------------------------------------- screen

    public void updateDisplayMetrics() {
        // getRealMetrics counts the system bars, so width and height cover the whole display.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        densityDpi = dm.densityDpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public int getScreenWidth() {
        // A width of 0 means metrics were never loaded, so they are fetched on demand.
        if (screenWidth == 0) {
            updateDisplayMetrics();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            updateDisplayMetrics();
        }
        return screenHeight;
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24 dp at the display density when the system dimension is missing, e.g. 24
        // × 2.75 = 66 px.
        return id > 0 ? getResources().getDimensionPixelSize(id) : (int) (24 * getResources().getDisplayMetrics().density);
    }

    /** Bottom of the system bar across the top of the screen, or the status bar height. */
    public int getTopWindowHeight() {
        Rect rect = new Rect();
        for (AccessibilityWindowInfo window : getWindows()) {
            window.getBoundsInScreen(rect);
            // A system window counts as the top bar when it starts at y 0, spans the full width
            // and ends above a quarter of the screen height. On 1080 × 2400 a bar ending at 90
            // qualifies and one ending at 700 does not; the first match wins.
            if (window.getType() == AccessibilityWindowInfo.TYPE_SYSTEM && rect.top == 0 && rect.width() >= getScreenWidth()
                    && rect.bottom < getScreenHeight() / 4) {
                return rect.bottom;
            }
        }
        return getStatusBarHeight();
    }

    /** Starts the caption loop: the area rect of the screen is read by OCR again and again. */
    public void startScreenRecognition(TalkBackService service, Rect rect) {
        // Posts to the given service's handler, not necessarily to this object's.
        service.handler.post(new DelayedRunnable(service, 27, rect));
    }

    // ---------------------------------------------------------------- calls

    public void registerPhoneStateListener(boolean on) {
        // Any listener already registered is detached first, so toggling never leaves two; false
        // only detaches.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (phoneListener != null) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                phoneListener = null;
            }
            if (on) {
                phoneListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String number) {
                        // Ringing and off-hook exclude each other, so at most one flag is true,
                        // and idle clears both.
                        autoAnswerCalls = state == TelephonyManager.CALL_STATE_RINGING;
                        inCall = state == TelephonyManager.CALL_STATE_OFFHOOK;
                        // Ringing saves the number and, with the coming-call setting on, posts
                        // step 9 one second later.
                        if (autoAnswerCalls) {
                            incomingNumber = number;
                            if (AppSettings.getSpeakComingCall()) {
                                handler.postDelayed(new ServiceActionTask(TalkBackService.this, 9), 1000L);
                            }
                        } else if (!inCall) {
                            actionNode = null;
                            weChatCallNode = null;
                            incomingNumber = null;
                        }
                    }
                };
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            // Any failure is printed and not passed on.
            e.printStackTrace();
        }
    }

    /** The call screen remembered by ServiceActionTask 5 or the WeChat check. */
    public AccessibilityNodeInfo getCachedNode() {
        // actionNode takes precedence over weChatCallNode.
        return actionNode != null ? actionNode : weChatCallNode;
    }

    /** Clicks the answer button of the cached call screen; true when one was clicked. */
    public boolean handleIncomingCall() {
        AccessibilityNodeInfo root = getCachedNode();
        if (root == null) {
            return false;
        }
        // The cached node may show an older state of the call screen, so it is refreshed first.
        root.refresh();
        // The two label texts are tried in order. Each text match is clicked itself when
        // clickable, otherwise through its nearest focusable ancestor, and the first click that
        // succeeds ends the search.
        for (String text : new String[]{"接听", "Answer"}) {
            List<AccessibilityNodeInfo> found = root.findAccessibilityNodeInfosByText(text);
            for (AccessibilityNodeInfo node : found) {
                AccessibilityNodeInfo target = node.isClickable() ? node : AccessibilityNodeUtils.findAncestor(node, AccessibilityNodeUtils.focusableMatcher);
                if (target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void answerCall() {
        // A failure of the telecom call is printed and not passed on.
        try {
            ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hangUpCall() {
        // A failure of the telecom call is printed and not passed on.
        try {
            ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reverse default gesture during a call: decline or hang up. */
    public void handleCallActionReverse() {
        // Posts the same step as the hang_up action.
        handler.post(new ServiceActionTask(this, 8));
    }

    // ---------------------------------------------------------------- settings hooks

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The cancel matches the alarm because clockIntent always builds the same request code and
        // intent.
        alarmManager.cancel(clockIntent());
        clockAlarmTime = 0L;
    }

    private PendingIntent clockIntent() {
        // Request code 1 and a fixed intent make every call yield a matching PendingIntent, so
        // setting and cancelling address the same alarm.
        return PendingIntent.getBroadcast(this, 1, new Intent(this, ClockReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Speaks the time when the alarm is due, then sets the next one: the next multiple of
     * clock_interval minutes that falls in one of the clock_hours.
     */
    public void scheduleClockAlarm() {
        long now = System.currentTimeMillis();
        // A call within one minute of the alarm time is taken as the alarm firing, so the time is
        // spoken before the next alarm is set.
        if (clockAlarmTime != 0L && Math.abs(now - clockAlarmTime) < 60000L) {
            handler.post(new ServiceActionTask(this, 18));
        }
        clockAlarmTime = 0L;
        // Cached AppSettings values win over stored preferences; with the clock off, no alarm is
        // set and clockAlarmTime stays 0.
        boolean enabled = AppSettings.clockEnabled != null ? AppSettings.clockEnabled : AppHelper.getBooleanPref(this, "clock_enabled", false);
        if (!enabled) {
            return;
        }
        Set hours = AppSettings.clockHours;
        if (hours == null) {
            // Hours 8 to 22 as strings, used when no set is stored.
            hours = new HashSet<String>();
            for (int h = 8; h <= 22; h++) {
                hours.add(Integer.toString(h));
            }
            try {
                hours = AppHelper.getPrefs(this).getStringSet("clock_hours", hours);
            } catch (Exception ignored) {
            }
        }
        // A non-numeric clock_interval preference makes parseInt throw.
        int interval = AppSettings.clockInterval != null ? AppSettings.clockInterval
                : Integer.parseInt(AppHelper.getStringPref(this, "clock_interval", "60"));
        // The interval is at least one minute, so the modulo below never divides by zero.
        interval = Math.max(1, interval);
        Calendar time = Calendar.getInstance();
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Walks forward one minute at a time from the next whole minute, for up to 48 hours.
        // Minutes are counted from midnight, so interval 45 in hour 8 hits 08:15 (495 = 11 × 45),
        // then 09:00 (540). With interval 60 and hours 8–22, at 22:10 the next hit is 08:00 the
        // next day. An empty hour set finds nothing and leaves clockAlarmTime at 0.
        for (int i = 0; i < 48 * 60; i++) {
            time.add(Calendar.MINUTE, 1);
            int minuteOfDay = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
            if (minuteOfDay % interval == 0 && hours.contains(Integer.toString(time.get(Calendar.HOUR_OF_DAY)))) {
                clockAlarmTime = time.getTimeInMillis();
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                try {
                    // When the exact alarm is refused with a SecurityException, the inexact
                    // while-idle call is used instead.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, clockAlarmTime, clockIntent());
                } catch (SecurityException e) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, clockAlarmTime, clockIntent());
                }
                return;
            }
        }
    }

    /** Starts or ends the long-text copy; the end copies what was collected, if anything, and speaks the node count. */
    public void setCountingMode(boolean on) {
        if (on) {
            // Starting resets the buffer, the count and the last copied node.
            textBuffer = new StringBuilder();
            copyCount = 0;
            lastCopiedNode = null;
            countingMode = true;
        } else if (countingMode) {
            countingMode = false;
            if (textBuffer.length() > 0) {
                copyToClipboard(textBuffer.toString());
            }
            playCue("complete");
            // The count is spoken even when nothing was copied.
            speak(Integer.toString(copyCount));
        }
    }

    public void stopVoiceInteraction() {
        // Dropping pendingRunnable keeps queued work from running when speech ends.
        stopSpeech();
        pendingRunnable = null;
    }

    public void onVolumeNext() {
        // onVolumeNext lowers the stream by one step and onVolumePrevious raises it.
        changeVolume(AudioManager.STREAM_ACCESSIBILITY, -1);
    }

    public void onVolumePrevious() {
        changeVolume(AudioManager.STREAM_ACCESSIBILITY, 1);
    }

    public void onMusicVolumeNext() {
        changeVolume(AudioManager.STREAM_MUSIC, -1);
    }

    public void onMusicVolumePrevious() {
        changeVolume(AudioManager.STREAM_MUSIC, 1);
    }

    /** VolumeReceiver announces the new level because lastKeyTime is fresh. */
    private void changeVolume(int stream, int step) {
        lastKeyTime = System.currentTimeMillis();
        // Clamped to 0..max: with a maximum of 15 and the volume at 15, a +1 step stays at 15.
        int volume = Math.max(0,
                Math.min(audioManager.getStreamMaxVolume(stream), audioManager.getStreamVolume(stream) + step));
        audioManager.setStreamVolume(stream, volume, 0);
        if (stream == AudioManager.STREAM_ACCESSIBILITY) {
            accessibilityVolume = volume;
            // Step 14 is posted 500 ms after each change of the accessibility stream.
            handler.postDelayed(new ServiceActionTask(this, 14), 500L);
        }
    }

    // ---------------------------------------------------------------- actions

    /** Runs the gesture, hot-key or menu action named by key. */
    public void executeAction(String key) {
        if (key == null || focusManager == null) {
            return;
        }
        AccessibilityNodeInfo current = focusManager.currentNode;
        CursorController.listItemMode = false; // only the list_item mode's own step sets it again
        switch (key) {
            case "previous":
                focusManager.movePrevious();
                return;
            case "next":
                focusManager.moveNext();
                return;
            case "previous_granularity":
                focusManager.previousMode();
                return;
            case "next_granularity":
                focusManager.nextMode();
                return;
            case "previous_granularity_item":
                focusManager.activateModeReverse();
                return;
            case "next_granularity_item":
                focusManager.activateMode();
                return;
            case "scroll_backward":
            case "scroll_forward": {
                // Prefers the nearest container around the focused node, then the first scrollable
                // node of the active window in pre-order.
                AccessibilityNodeInfo container = AccessibilityNodeUtils.findSelfOrAncestor(current, AccessibilityNodeUtils.containerMatcher);
                if (container == null) {
                    for (Object o : collectNodes(getRootInActiveWindow())) {
                        if (((AccessibilityNodeInfo) o).isScrollable()) {
                            container = (AccessibilityNodeInfo) o;
                            break;
                        }
                    }
                }
                // The complete cue marks that no container was found or the scroll was refused,
                // e.g. at the end of a list.
                if (container == null || !container.performAction(key.equals("scroll_forward") ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)) {
                    playCue("complete");
                }
                return;
            }
            case "previous_window":
            case "next_window":
                moveWindow(key.equals("next_window"));
                return;
            case "select_mode":
                // Toggles selection extension: chime up when turned on, chime down when turned
                // off.
                focusManager.extendSelection = !focusManager.extendSelection;
                playCue(focusManager.extendSelection ? "chime_up" : "chime_down");
                return;
            case "to_back":
                performGlobalAction(GLOBAL_ACTION_BACK);
                return;
            case "to_home":
                performGlobalAction(GLOBAL_ACTION_HOME);
                return;
            case "to_recents":
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                return;
            case "to_notification":
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                return;
            case "to_quick_setting":
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                return;
            case "screenshot":
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                return;
            case "main_menu":
                // Built on first use and reused afterwards.
                if (menuController == null) {
                    menuController = new MenuDialogController(this);
                }
                menuController.showMenu();
                return;
            case "search_node":
                new NodeSearchDialog(this).show();
                return;
            case "play_pause":
                // The camera screen puts its voice-input toggle here.
                if (playPauseAction != null) {
                    playPauseAction.run();
                    return;
                }
                speechPaused = !speechPaused;
                // The new speechPaused value is handed to the engine's setAccessibilityStream.
                speaker.engine.setAccessibilityStream(speechPaused);
                return;
            case "auto_speak_from_top":
                // Focuses the first candidate of the active window, then continuous reading
                // carries on from there.
                focusManager.findMatchInSubtree(getRootInActiveWindow(), AccessibilityNodeUtils.focusableMatcher);
                autoReading = true;
                return;
            case "auto_speak_from_next":
                // autoReading is set before the move, so the move's finished speech already
                // advances the reading.
                autoReading = true;
                focusManager.moveNext();
                return;
            case "copy_text":
                // ACTION_COPY is tried first; when the node refuses, its description is copied
                // instead. The cue plays even when nothing is focused.
                if (current != null && !current.performAction(AccessibilityNodeInfo.ACTION_COPY)) {
                    copyToClipboard(getNodeDescription(current));
                }
                playCue("complete");
                return;
            case "paste": {
                // A field holding input focus is preferred over the accessibility-focused node.
                AccessibilityNodeInfo input = findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
                if (input != null || current != null) {
                    (input != null ? input : current).performAction(AccessibilityNodeInfo.ACTION_PASTE);
                }
                return;
            }
            case "cut_text":
                if (current != null) {
                    current.performAction(AccessibilityNodeInfo.ACTION_CUT);
                }
                return;
            case "select_all":
                if (current != null) {
                    // Selects the whole text: "abc" gives 0 to 3.
                    focusManager.setSelectionRange(0, nodeText(current).length());
                }
                return;
            case "click":
            case "long_click":
                if (current != null) {
                    current.performAction(key.equals("click") ? AccessibilityNodeInfo.ACTION_CLICK : AccessibilityNodeInfo.ACTION_LONG_CLICK);
                }
                return;
            case "share_text":
                // A null current node gives an empty description, since getNodeDescription returns
                // "" for null.
                ClipboardDialogController.shareText(this, getNodeDescription(current));
                return;
            case "translate": {
                String text = getNodeDescription(current);
                TranslationHelper.translateCached(text, new MultiCallback(this, 13, text));
                return;
            }
            case "stop_speech":
                stopSpeech();
                return;
            case "copy_speak":
                copyToClipboard(lastSpoken);
                playCue("complete");
                return;
            case "append_copy_speak":
                // Clipboard text, a newline, then the last spoken text; with an empty clipboard
                // the result starts with the newline.
                copyToClipboard(clipboardText() + "\n" + lastSpoken);
                playCue("complete");
                return;
            case "copy_cursor":
                copyToClipboard(getNodeDescription(current));
                playCue("complete");
                return;
            case "append_copy_cursor":
                copyToClipboard(clipboardText() + "\n" + getNodeDescription(current));
                playCue("complete");
                return;
            case "to_start":
            case "to_end":
            case "first_item":
            case "last_item": {
                // to_start/to_end move the caret in an edit field; elsewhere, as first/last item, the focus.
                boolean start = key.equals("to_start") || key.equals("first_item");
                // to_end on an edit field holding "abc" puts the caret at 3; on any other node it
                // focuses the last candidate. first_item and last_item never touch the caret.
                if (key.startsWith("to_") && AccessibilityNodeUtils.isEditable(current)) {
                    setSelection(current, start ? 0 : nodeText(current).length());
                } else if (start) {
                    focusManager.findMatchInSubtree(getRootInActiveWindow(), AccessibilityNodeUtils.focusableMatcher);
                } else {
                    focusManager.findLastMatchInSubtree(getRootInActiveWindow(), AccessibilityNodeUtils.focusableMatcher);
                }
                return;
            }
            case "dim_screen": {
                // The dim state comes from the stored preference, is flipped and stored, and then
                // the overlay is shown or hidden to match.
                boolean dim = !AppHelper.getBooleanPref(this, "dim_screen", false);
                AppHelper.putBooleanPref(this, "dim_screen", dim);
                if (dim) {
                    captureHolder.show();
                } else {
                    captureHolder.hide();
                }
                speak(getString(dim ? R.string.enable_dim_screen : R.string.disable_dim_screen));
                return;
            }
            case "settings":
            case "reader":
            case "camera":
            case "dict":
            case "ai_chat":
            case "voice_settings": {
                // The app's screens, in the order of the keys above.
                Class<?>[] screens = {TalkBackPreferencesActivity.class, ReaderActivity.class, CameraActivity.class, DictActivity.class, ChatActivity.class, VoicerActivity.class};
                // The position in this list picks the class from screens, so both lists must keep
                // the same order; a new screen also needs its case label.
                int screen = java.util.Arrays.asList("settings", "reader", "camera", "dict", "ai_chat", "voice_settings").indexOf(key);
                startActivity(new Intent(this, screens[screen]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            case "virtual_screen": {
                // The screen's texts, one line each, as the OCR overlay hands on its lines.
                ArrayList<String> texts = new ArrayList<>();
                AccessibilityNodeUtils.collectNodeTexts(getRootInActiveWindow(), texts);
                startActivity(new Intent(this, VirtualScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putStringArrayListExtra("all", texts));
                return;
            }
            case "links":
                new LinkMenu(this, current).show();
                return;
            case "actions":
                showActionsDialog(current);
                return;
            case "label":
                showLabelDialog(current);
                return;
            case "clipboard":
                new ClipboardDialogController(this).showClipboardDialog();
                return;
            case "auto_trans":
                // The assignment inside the call updates the AppSettings cache before togglePref
                // stores it and reads the description; auto_trans is stored under trans_auto, the
                // other keys under their own names.
                togglePref(key, "trans_auto", AppSettings.transAuto = !AppSettings.getTransAuto());
                return;
            case "auto_ocr":
                togglePref(key, key, AppSettings.autoOcr = !AppSettings.getAutoOcr());
                return;
            case "auto_speak":
                togglePref(key, key, AppSettings.autoSpeak = !AppSettings.getAutoSpeak());
                return;
            case "swipe_dy":
                // swipe_dy has no cache field; only the stored preference flips.
                togglePref(key, key, !AppHelper.getBooleanPref(this, "swipe_dy", false));
                return;
            case "count_down":
                RecordApi.fetchRecordList(new CallbackDispatcher(22, new ApiClient(this)));
                return;
            case "ocr_screen":
            case "screen_ocr":
                handler.post(new ScreenshotTask(this, 27));
                return;
            case "ocr_speak":
                handler.post(new SpeakScreenTextTask(this));
                return;
            case "describe_screen":
            case "image_describe":
                // The step depends on whether the target translation language starts with "zh".
                handler.post(new ScreenshotTask(this, AppSettings.getTransTo().startsWith("zh") ? 14 : 16));
                return;
            case "describe_region":
                handler.post(new NodeBoundsTask(this, current, 1));
                return;
            case "describe_icon":
                handler.post(new NodeBoundsTask(this, current, 2));
                return;
            case "caption":
                // A second caption press stops the loop and plays the speech_stop cue.
                if (ocrRect != null) {
                    ocrRect = null;
                    playCue("speech_stop");
                } else {
                    ocrRect = new Rect();
                    handler.post(new ServiceActionTask(this, 16));
                }
                return;
            case "copy_long_text":
                handler.post(new ServiceActionTask(this, 10));
                return;
            case "clock":
            case "read_time":
                handler.post(new ServiceActionTask(this, 18));
                return;
            case "answer_call":
                handler.post(new ServiceActionTask(this, 7));
                return;
            case "hang_up":
                handler.post(new ServiceActionTask(this, 8));
                return;
            case "voice_input":
                toggleVoiceTyping();
                return;
            case "read_battery":
                // The receiver's last battery level is formatted into the resource string.
                speak(String.format(getString(R.string.battery_level), batteryReceiver.batteryLevel));
                return;
            default:
        }
    }

    /** Stores a menu key's switched preference (the cache is already set) and speaks the new state. */
    private void togglePref(String action, String key, boolean value) {
        // describeMenuItem reads the settings cache, which the caller has already changed.
        AppHelper.putBooleanPref(this, key, value);
        speak(AppSettings.describeMenuItem(action));
    }

    /** Moves to the first focus candidate of the next or previous window. */
    private void moveWindow(boolean forward) {
        // Copied so that reversing for backward movement leaves the list from getWindows
        // untouched.
        List<AccessibilityWindowInfo> windows = new ArrayList<>(getWindows());
        if (!forward) {
            java.util.Collections.reverse(windows);
        }
        AccessibilityNodeInfo current = focusManager.currentNode;
        AccessibilityWindowInfo currentWindow = current == null ? null : current.getWindow();
        // With no current window, the first window that can take focus wins. Otherwise only
        // windows after the current one, in the chosen direction, are tried, with no wrap-around.
        boolean passed = currentWindow == null;
        for (AccessibilityWindowInfo window : windows) {
            // moveNextFrom returning false means nothing in that window took focus, so the next
            // window is tried; when none does, the complete cue plays.
            if (passed && focusManager.moveNextFrom(window.getRoot())) {
                return;
            }
            if (window.equals(currentWindow)) {
                passed = true;
            }
        }
        playCue("complete");
    }

    /** Voice typing into the focused edit field (SpeechListener without a task listener). */
    private void toggleVoiceTyping() {
        // Built on first use and reused.
        if (speechListener == null) {
            speechListener = new SpeechListener(this);
        }
        // A second call stops recognition and releases the wake lock.
        if (voiceTyping) {
            voiceTyping = false;
            speechListener.stopRecognition();
            setScreenWakeLock(false);
            return;
        }
        voiceTyping = true;
        Intent intent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form recognition that returns only the single best result.
        intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        speechListener.recognizerIntent = intent;
        speechListener.startListening();
    }

    /** Lists the node's labeled actions; the chosen one runs once the dialog is gone. */
    private void showActionsDialog(AccessibilityNodeInfo node) {
        // An empty list speaks the no-more-actions message instead of opening a dialog.
        ArrayList actions = getLabeledActions(node);
        if (actions.isEmpty()) {
            speak(getString(R.string.no_more_actions));
            return;
        }
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((AccessibilityNodeInfo.AccessibilityAction) actions.get(i)).getLabel().toString();
        }
        // The chosen row indexes the same actions list the labels came from, and that action runs
        // 500 ms later.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.operate)
                .setItems(labels, (d, which) -> handler.postDelayed(() ->
                        node.performAction(((AccessibilityNodeInfo.AccessibilityAction) actions.get(which)).getId()), 500L))
                .setNegativeButton(R.string.cancel, null).create();
        ClipboardDialogController.showOverlayDialog(dialog);
    }

    /** Names a view that has no text: saved by ChoiceClickListener 1 into label.json. */
    private void showLabelDialog(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        EditText editText = new EditText(this);
        // Pre-filled with the label already saved for the node, if any.
        editText.setText(AppHelper.getNodeLabel(this, node));
        // The holder carries the service and the node to ChoiceClickListener 1.
        ScreenshotHolder holder = new ScreenshotHolder((Object) null);
        holder.service = this;
        holder.node = node;
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.view_label).setView(editText)
                .setPositiveButton(R.string.save, new ChoiceClickListener(holder, 1, editText))
                .setNegativeButton(R.string.cancel, null).create();
        ClipboardDialogController.showOverlayDialog(dialog);
    }

    private String getAppLabel(String packageName) {
        try {
            // Any failure, such as an unknown package, yields the package name itself.
            return getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }
}
