/*
 * Runs TalkBackService through call screens, the lock-screen keypad, keyboard windows and a
 * launcher under Robolectric with a paused main looper, so every test moves time on itself. seal
 * and window build node trees the way the platform delivers them: each node is sealed, gets the
 * shared CONNECTION id, and gets a source id equal to its index in sealed. serveLookups registers
 * a connection under that id, so the service's text and view-id searches on those nodes are
 * answered from sealed. RecordingTelecom counts hang-ups and answers. connect clears the static
 * counters and AppSettings before every test, because both outlive a test instance.
 */
package com.mivotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.IAccessibilityServiceConnection;
import android.accessibilityservice.AccessibilityService;
import android.graphics.Rect;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.accessibility.IAccessibilityInteractionConnectionCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowTelecomManager;

import app.camera.AppSettings;
import app.dallator.AppHelper;

/** Calls and the system-screen fixes, on trees sealed and served the way the platform serves the service. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = ServiceCallsTest.RecordingTelecom.class)
public class ServiceCallsTest {
    /** Robolectric's TelecomManager shadow keeps no trace of endCall/acceptRingingCall: this one counts them. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test reads the
         * counts through the class; connect sets both to zero before each test.
         */
        static int ended, accepted;

        /**
         * Returns true so the service sees the hang-up as done; each call adds one to ended.
         */
        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }

        /**
         * Each answer adds one to accepted, which the tests compare with 0 or 1.
         */
        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }
    }

    /**
     * AccessibilityInteractionClient sends a sealed node's findAccessibilityNodeInfosBy… calls to
     * the connection registered under the node's connection id, so this value must match in
     * sealNode and serveLookups.
     */
    static final int CONNECTION = 7;
    TalkBackService service;

    @Before
    public void connect() {
        // Settings and counters are cleared before the service starts, so it starts from defaults
        // and not from what an earlier test set.
        AppSettings.resetAll();
        RecordingTelecom.ended = RecordingTelecom.accepted = 0;
        service = Robolectric.setupService(TalkBackService.class);
        // Robolectric.setupService only creates the service, so onServiceConnected is called here
        // as the platform would call it after binding.
        service.onServiceConnected();
        // addConnection is static, so each test registers a new connection whose find reads this
        // instance's sealed list and not an earlier test's nodes.
        serveLookups();
    }

    @After
    public void stop() {
        // onUnbind clears the service's shared static references (ServiceJobsTest checks this), so
        // the next test starts from none.
        service.onUnbind(null);
    }

    /** The nodes as the platform hands them over: sealed, each with its id, answering lookups by text and view id. */
    final List<AccessibilityNodeInfo> sealed = new ArrayList<>();

    /**
     * Source ids keep counting across calls because sealed is shared. On an empty list, seal(pkg,
     * a, b) gives a id 0, b id 1 and the root id 2. The root always spans 0,0 to 400,800.
     */
    AccessibilityNodeInfo seal(String pkg, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = ServiceJobsTest.node("android.widget.FrameLayout", null, 0);
        root.setBoundsInScreen(new Rect(0, 0, 400, 800));
        for (AccessibilityNodeInfo child : children) {
            sealNode(pkg, child);
            shadowOf(root).addChild(child); // the parent keeps a copy: seal first
        }
        // The root is sealed last because its children must be added first, and a sealed node
        // refuses further changes.
        sealNode(pkg, root);
        return root;
    }

    void sealNode(String pkg, AccessibilityNodeInfo n) {
        n.setPackageName(pkg);
        // The node's index in sealed becomes its source id, which find uses later to map a
        // parent's copy back to this node.
        n.setSourceNodeId(sealed.size(), 1);
        n.setConnectionId(CONNECTION);
        n.setSealed(true);
        sealed.add(n);
    }

    /** The active window. */
    AccessibilityNodeInfo window(String pkg, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = seal(pkg, children);
        // The service reads this tree as the active window.
        shadowOf(service).setRootInActiveWindow(root);
        return root;
    }

    /**
     * Pre-order walk that includes n itself. Below a parent, getChild returns the parent's copies,
     * not the nodes the test holds.
     */
    static void collect(AccessibilityNodeInfo n, List<AccessibilityNodeInfo> all) {
        all.add(n);
        for (int i = 0; i < n.getChildCount(); i++) collect(n.getChild(i), all);
    }

    /** The platform's side: the nodes under the asked one that hold the text / have the id (the client seals them again). */
    void serveLookups() {
        // Both lookups answer synchronously through the callback, echoing the request id so the
        // client can match the reply to its wait.
        AccessibilityInteractionClient.addConnection(CONNECTION, new IAccessibilityServiceConnection.Default() {
            @Override
            public String[] findAccessibilityNodeInfosByText(int window, long node, String text, int id, IAccessibilityInteractionConnectionCallback callback, long thread) throws android.os.RemoteException {
                // Case-insensitive substring match: a search for "answer" finds the node "Answer".
                // Nodes without text never match.
                callback.setFindAccessibilityNodeInfosResult(find(node, n -> n.getText() != null && n.getText().toString().toLowerCase().contains(text.toLowerCase())), id);
                return new String[0];
            }

            @Override
            public String[] findAccessibilityNodeInfosByViewId(int window, long node, String viewId, int id, IAccessibilityInteractionConnectionCallback callback, long thread) throws android.os.RemoteException {
                // Exact match only. Nodes with a null view id never match, because equals on the
                // asked id returns false.
                callback.setFindAccessibilityNodeInfosResult(find(node, n -> viewId.equals(n.getViewIdResourceName())), id);
                return new String[0];
            }
        }, false);
    }

    /**
     * node is the asked node's source id, which is its index in sealed. Matches are swapped for
     * the originals, so clicks the service performs on results show up on the nodes the test
     * asserts on.
     */
    List<AccessibilityNodeInfo> find(long node, java.util.function.Predicate<AccessibilityNodeInfo> test) {
        List<AccessibilityNodeInfo> under = new ArrayList<>();
        collect(sealed.get((int) node), under);
        under.removeIf(test.negate());
        under.replaceAll(n -> sealed.get((int) n.getSourceNodeId())); // the nodes themselves, not the parents' copies
        // The client sets fields on each result and seals it again, and a node that is still
        // sealed would refuse those setters.
        for (AccessibilityNodeInfo n : under) n.setSealed(false);
        return under;
    }

    /**
     * id may be null, as for Decline, so the node can only be found by its text.
     */
    static AccessibilityNodeInfo button(String text, String id, int top) {
        AccessibilityNodeInfo n = ServiceJobsTest.button(text, top);
        n.setViewIdResourceName(id);
        return n;
    }

    /**
     * Sets the call state first so the service sees it when the call-screen event arrives. The 2 s
     * of looper time lets delayed work posted by the service run before the test goes on.
     */
    void ring(int state) {
        shadowOf((android.telephony.TelephonyManager) service.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(state, "10086");
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.incallui");
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aRingingCallIsAnsweredByTheGestureWhenSetAndByTheAnswerAction() {
        // The listener must be registered before ring, or the state change never reaches the
        // service.
        service.registerPhoneStateListener(true);
        AccessibilityNodeInfo answer = button("Answer", "com.android.incallui:id/answer", 600);
        // The number's text node is at 100, Answer at 600 and Decline at 700, and Answer carries
        // the view id the service can search for.
        window("com.android.incallui", ServiceJobsTest.node("android.widget.TextView", "10086", 100), answer, button("Decline", null, 700));
        ring(android.telephony.TelephonyManager.CALL_STATE_RINGING);
        service.onGesture(2); // "answer by gesture" is off: the gesture moves on instead
        assertEquals(0, RecordingTelecom.accepted);
        AppSettings.actionAnswer = true; // as the settings screen sets it
        service.onGesture(2);
        assertEquals(1, RecordingTelecom.accepted);
        // Works only after ring has run, because it uses the call screen the service kept from
        // that event. idle then runs the posted click.
        service.executeAction("answer_call"); // clicks the cached call screen's answer button
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(answer).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
    }

    @Test
    public void duringACallTheGestureTurnsOnTheSpeakerAndTheReverseHangsUp() {
        // Set before the call starts, so the first gesture already acts on the call.
        AppSettings.actionAnswer = true;
        service.registerPhoneStateListener(true);
        AccessibilityNodeInfo speaker = button("Speaker", "com.android.incallui:id/audio_button", 600);
        window("com.android.incallui", ServiceJobsTest.node("android.widget.TextView", "00:12", 100), button("End call", null, 500), speaker);
        // OFFHOOK marks an active call, so gesture 2 means speaker and not answer.
        ring(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        // The speaker button is found by its view id under the incallui package.
        service.onGesture(2);
        assertTrue(shadowOf(speaker).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        AccessibilityNodeInfo loud = button("\u626c\u58f0\u5668", "com.example.dialer:id/loud", 600); // no known id: found by its label
        window("com.example.dialer", ServiceJobsTest.node("android.widget.TextView", "00:40", 100), loud);
        service.onGesture(2);
        assertTrue(shadowOf(loud).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // Gesture 1 is the reverse gesture. The hang-up is posted, so the looper is idled before
        // ended is checked.
        service.onGesture(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordingTelecom.ended);
    }

    /**
     * Places the texts as buttons 100 apart from top 100 and sends a window-state event for
     * com.tencent.mm. It returns the last node, the one a test expects the gesture to click.
     */
    AccessibilityNodeInfo weChat(String... texts) {
        List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) nodes.add(button(texts[i], null, 100 + 100 * i));
        window("com.tencent.mm", nodes.toArray(new AccessibilityNodeInfo[0]));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.tencent.mm");
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nodes.get(nodes.size() - 1);
    }

    @Test
    public void aWeChatCallIsAnsweredByTheGestureEachTime() {
        AppSettings.actionAnswer = true;
        AccessibilityNodeInfo send = weChat("Ann", "Send"); // a chat, no call: the gesture moves on
        service.onGesture(2);
        assertFalse(shadowOf(send).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // The answer button is the last text, below the invitation line.
        AccessibilityNodeInfo answer = weChat("Ann", "\u9080\u8bf7\u4f60\u8fdb\u884c\u8bed\u97f3\u901a\u8bdd", "\u63a5\u542c"); // "invites you to a voice call", "answer"
        service.onGesture(2);
        assertTrue(shadowOf(answer).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // An active call followed by an ordinary chat screen comes between the two invitations, so
        // the later answer shows the gesture works again and not only once.
        weChat("Ann", "00:05", "Hang up");
        weChat("Bob", "Send");
        AccessibilityNodeInfo again = weChat("Bob", "\u9080\u8bf7\u4f60\u89c6\u9891\u901a\u8bdd", "\u63a5\u542c"); // a video call later: its own screen
        service.onGesture(2);
        assertTrue(shadowOf(again).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
    }

    void hover(AccessibilityNodeInfo n) {
        // AccessibilityEvent has no public setter that takes a node, so the source is set through
        // the Robolectric record shadow.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        ((org.robolectric.shadows.ShadowAccessibilityRecord) org.robolectric.shadow.api.Shadow.extract(event)).setSourceNode(n);
        service.onAccessibilityEvent(event);
    }

    /**
     * Mimics a touch-exploration lift: start, hover over the key, end. The looper is idled so any
     * posted click runs, and the return value tells whether the key was clicked.
     */
    boolean lift(AccessibilityNodeInfo key) {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_TOUCH_INTERACTION_START));
        hover(key);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_TOUCH_INTERACTION_END));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(key).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void liftingTheFingerFromAPinKeyOrANavigationKeyClicksIt() {
        // The clock sits at top 0 and has a view id but is not a key, so it is the negative case.
        AccessibilityNodeInfo clock = button("10:30", "com.android.systemui:id/clock", 0);
        AccessibilityNodeInfo five = button("5", "com.android.systemui:id/key5", 300);
        AccessibilityNodeInfo pin = button("3", "com.android.systemui:id/VivoPinkey3", 400);
        AccessibilityNodeInfo back = button("Back", "com.android.systemui:id/back", 700);
        window("com.android.systemui", clock, five, pin, back);
        assertTrue(lift(five));
        assertTrue(lift(pin));
        assertFalse(lift(clock)); // not a key
        assertFalse(lift(back)); // the navigation-bar setting is off
        // The service is not reconnected, so the next lift has to pick up the preference that is
        // set here.
        AppHelper.putBooleanPref(service, "action_navi_bar", true);
        assertTrue(lift(back));
    }

    /**
     * Robolectric's window shadow lets the type and root be set directly, which a real
     * AccessibilityWindowInfo does not allow.
     */
    AccessibilityWindowInfo windowOf(int type, AccessibilityNodeInfo root) {
        AccessibilityWindowInfo w = AccessibilityWindowInfo.obtain();
        shadowOf(w).setType(type);
        shadowOf(w).setRoot(root);
        return w;
    }

    /**
     * Replaces the service's window list, then sends a window-state event naming pkg. One second
     * of looper time lets any delayed focus move run.
     */
    void keyboardShown(String pkg, AccessibilityWindowInfo... windows) {
        shadowOf(service).setWindows(java.util.Arrays.asList(windows));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theSamsungKeyboardsVoiceViewsGetFocus() {
        String kb = "com.samsung.android.honeyboard";
        AccessibilityNodeInfo inApp = ServiceJobsTest.node("android.widget.TextView", "Draft", 100);
        // Has the same id suffix as the keyboard views, but lives in an application window, so it
        // must never take focus.
        inApp.setViewIdResourceName(kb + ":id/remote_view");
        AccessibilityWindowInfo app = windowOf(AccessibilityWindowInfo.TYPE_APPLICATION, seal("com.example.app", inApp));
        AccessibilityNodeInfo listening = button("Listening", kb + ":id/listening_view", 500);
        // The keyboard window holds a key above nothing and Listening below; only the Listening
        // view should be focused.
        AccessibilityWindowInfo ime = windowOf(AccessibilityWindowInfo.TYPE_INPUT_METHOD, seal(kb, button("q", kb + ":id/key_q", 600), listening));
        keyboardShown("com.example.app", app, ime); // another app's window: nothing
        assertEquals(null, service.focusManager.currentNode);
        keyboardShown(kb, app, ime);
        assertEquals(listening, service.focusManager.currentNode);
        assertTrue(shadowOf(listening).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
        // Second case: the voice view sits in a TYPE_SYSTEM window whose package is the
        // keyboard's, not inside the input-method window.
        AccessibilityNodeInfo remote = button("Voice", kb + ":id/remote_view", 400); // outside the keyboard, in a system window
        keyboardShown(kb, app, windowOf(AccessibilityWindowInfo.TYPE_INPUT_METHOD, seal(kb, button("w", kb + ":id/key_w", 600))),
                windowOf(AccessibilityWindowInfo.TYPE_SYSTEM, seal(kb, remote)));
        assertEquals(remote, service.focusManager.currentNode);
        assertFalse(shadowOf(inApp).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS));
    }

    @Test
    public void aDoubleTapOnALauncherIconTapsItsCentre() {
        AccessibilityNodeInfo icon = button("Camera", "com.bbk.launcher2:id/icon", 100);
        // Taller than wide: 100 wide, 160 tall, so its centre is (150, 180).
        icon.setBoundsInScreen(new Rect(100, 100, 200, 260));
        // Keeps the button default bounds of 0,600 to 400,680, which is 400 wide and 80 tall, so
        // it is the no-tap case.
        AccessibilityNodeInfo widget = button("Search", "com.bbk.launcher2:id/search", 600); // wider than tall: no tap
        window("com.bbk.launcher2", icon, widget);
        hover(widget);
        service.onGesture(AccessibilityService.GESTURE_DOUBLE_TAP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For the wide widget no gesture is dispatched at all.
        assertTrue(shadowOf(service).getGesturesDispatched().isEmpty());
        hover(icon);
        service.onGesture(AccessibilityService.GESTURE_DOUBLE_TAP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.graphics.RectF at = new android.graphics.RectF();
        // The tap's path is one point, so its bounds collapse to a zero-size rectangle at that
        // point.
        shadowOf(service).getGesturesDispatched().get(0).description().getStroke(0).getPath().computeBounds(at, true);
        assertEquals(new android.graphics.RectF(150, 180, 150, 180), at); // one point: the centre
        assertFalse(shadowOf(icon).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK)); // a tap, not ACTION_CLICK
    }
}
