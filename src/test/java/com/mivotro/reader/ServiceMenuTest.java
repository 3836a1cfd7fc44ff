/*
 * Drives the accessibility service under Robolectric with the main looper paused, so every posted
 * step runs only when a test idles or advances the clock. The show helper builds a fake window of
 * accessibility nodes and sends a hover event to set the focused node. Gestures or named actions
 * then open menus, and the tests check the resulting dialogs, clipboard, started intents, spoken
 * text and saved history. Setup clears cached settings, connects the service and empties the
 * stored clipboard history, and teardown unbinds it.
 */
package com.mivotro.reader;

import static com.mivotro.reader.ServiceJobsTest.button;
import static com.mivotro.reader.ServiceJobsTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.camera.AppSettings;
import app.dallator.AppHelper;
import app.dallator.TokenStore;

/** The service's context menu, link list, clipboard history and long-text copy, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServiceMenuTest {
    /**
     * Recreated for every test; the tests read its menuController, lastSpoken and countingMode
     * fields directly.
     */
    TalkBackService service;

    @Before
    public void connect() {
        // Clears cached settings so that values come from preferences again and nothing carries
        // over from an earlier test.
        AppSettings.resetAll();
        service = ServiceDriver.connect();
        // An empty history at the start makes the positions and counts in the clipboard tests
        // predictable.
        AppHelper.saveClipboardHistory(new ArrayList<>());
    }

    @After
    public void stop() {
        service.onUnbind(null);
    }

    /**
     * The root is a FrameLayout whose direct children are nodes, and it becomes the active window.
     * A hover-enter event whose source is focused then marks that node as focused for later
     * actions such as links, actions and copy_long_text. The tests pass focused among nodes as
     * well, so the window contains it.
     */
    void show(AccessibilityNodeInfo focused, AccessibilityNodeInfo... nodes) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, 0);
        for (AccessibilityNodeInfo n : nodes) shadowOf(root).addChild(n);
        shadowOf(service).setRootInActiveWindow(root);
        // The source node can only be set through the shadow record, which is why the event is
        // cast through Shadow.extract below.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        ((org.robolectric.shadows.ShadowAccessibilityRecord) org.robolectric.shadow.api.Shadow.extract(event)).setSourceNode(focused);
        service.onAccessibilityEvent(event);
    }

    /**
     * Each menu step opens a new dialog, so tests call this again after every action instead of
     * keeping an old reference.
     */
    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Chooses an entry of a list dialog; the menus act 500 ms after closing. */
    static void choose(AlertDialog dialog, int which) {
        shadowOf(dialog).clickOnItem(which);
        // One second of clock time covers the delay before a choice is acted on; a plain idle
        // would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void press(AlertDialog dialog, int button) {
        // Idling afterwards runs the dismissal and the work the button posts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String clipboard() {
        // Throws if nothing has been copied, since it reads the first item of the primary clip
        // without checks.
        return ((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void menuListsLinksActionsAndTheConfiguredKeysAndRunsTheChoice() {
        // Four keys are ticked, and the order list names only dim_screen. The expected keys put
        // the focused node's links and actions first, then dim_screen, then the other ticked keys,
        // and the nothing entry last.
        AppHelper.getPrefs(service).edit().putStringSet("menu_main", new HashSet<>(Arrays.asList("clipboard", "copy_cursor", "dim_screen", "ocr_speak")))
                .putString("KEY_menu_items", "[\"dim_screen\"]").commit(); // as the menu settings screen saves them
        // Without this reset, the menu would keep using its cached keys instead of these
        // preferences.
        AppSettings.resetAll();
        // The phone number in the text is what makes the links entry appear.
        AccessibilityNodeInfo mail = node("android.widget.TextView", "Ann: call me on 13912345678", 100);
        mail.addAction(new AccessibilityNodeInfo.AccessibilityAction(0x7f0b0001, "Archive"));
        mail.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK); // no label: no entry of its own
        show(mail, mail, button("Reply", 200));
        service.onGesture(14);
        // The entries are links, actions, dim_screen, copy_cursor, clipboard, ocr_speak and
        // nothing.
        assertEquals(Arrays.asList("links", "actions", "dim_screen", "copy_cursor", "clipboard", "ocr_speak", "nothing"), service.menuController.keys);
        // Index 1 is the actions entry, labelled with R.string.operate.
        assertEquals(service.getString(R.string.operate), latest().getListView().getAdapter().getItem(1));
        choose(latest(), 1);
        AlertDialog actions = latest();
        // Only the labelled custom action is listed; ACTION_CLICK has no label, so it gets no
        // entry.
        assertEquals(1, actions.getListView().getAdapter().getCount());
        choose(actions, 0);
        assertTrue(shadowOf(mail).getPerformedActions().contains(0x7f0b0001));
        service.onGesture(14);
        // Index 3 is copy_cursor in the key list above, which copies the focused node's text.
        choose(latest(), 3);
        assertEquals("Ann: call me on 13912345678", clipboard());
    }

    @Test
    public void withoutSavedKeysTheMenuShowsTheDefaultsAndASecondGestureClosesIt() {
        show(button("Reply", 100), button("Reply", 100));
        service.onGesture(14);
        // When no keys are saved, the menu shows the defaults in order, followed by nothing.
        ArrayList<String> keys = new ArrayList<>(Arrays.asList(AppSettings.defaultMainMenuKeys));
        keys.add("nothing");
        assertEquals(keys, service.menuController.keys);
        AlertDialog menu = latest();
        // Gesture 22 closes the menu that gesture 14 opened.
        service.onGesture(22);
        assertFalse(menu.isShowing());
        // An empty set also falls back to the defaults, but in that case the assertion shows no
        // trailing nothing entry.
        AppHelper.getPrefs(service).edit().putStringSet("menu_main", new HashSet<>()).commit(); // all unticked
        AppSettings.resetAll();
        // Gesture 16 opens the menu as well.
        service.onGesture(16);
        assertEquals(Arrays.asList(AppSettings.defaultMainMenuKeys), service.menuController.keys); // the defaults, and no cancel entry
    }

    /** A chosen entry closes the menu; the menu gesture opens it again at once, before the choice is acted on. */
    @Test
    public void theMenuOpensAgainRightAfterAChoice() {
        show(button("Reply", 100), button("Reply", 100));
        service.onGesture(14);
        AlertDialog menu = latest();
        // Choosing nothing and then only idling dismisses the dialog but leaves the delayed choice
        // unrun.
        shadowOf(menu).clickOnItem(service.menuController.keys.indexOf("nothing"));
        shadowOf(Looper.getMainLooper()).idle(); // closed, its choice not yet acted on
        // The gesture must open a new dialog at once; if it were taken as closing the menu,
        // latest() would still be the dismissed one.
        service.onGesture(14);
        assertTrue(latest() != menu && latest().isShowing());
    }

    @Test
    public void tappingAPhoneNumberDialsItWithoutSpacesOrHyphens() {
        // Two numbers are present, and the first one is written with a hyphen and a space.
        AccessibilityNodeInfo card = node("android.widget.TextView", "Office 010-8888 6666, mobile 13912345678", 100);
        show(card, card);
        service.executeAction("links");
        AlertDialog links = latest();
        // The links list has one entry for each number found.
        assertEquals(2, links.getListView().getAdapter().getCount());
        press(links, DialogInterface.BUTTON_NEGATIVE); // closed without a choice: nothing starts
        // Even after the delay for choices has passed, cancelling starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(service).getNextStartedActivity());
        service.executeAction("links");
        // Entry 0 is the first number: its separators are removed, so it is dialled as
        // tel:01088886666.
        choose(latest(), 0);
        Intent call = shadowOf(service).getNextStartedActivity();
        // ACTION_CALL places the call directly rather than opening a dialler.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01088886666", call.getDataString());
    }

    /** Opens the clipboard history and long-presses the entry at position. */
    AlertDialog longPress(int position) {
        service.executeAction("clipboard");
        ListView list = latest().getListView();
        // The long-click listener is called directly, with the position also passed as the id and
        // no view, so the listener must not depend on the view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return latest();
    }

    @Test
    public void longPressOnAHistoryEntryListsItsLinksSharesOrDeletesIt() {
        // The history keeps the newest entry first: position 0 holds the link note, 1 the phone
        // note and 2 the plain note.
        service.copyToClipboard("Plain note");
        service.copyToClipboard("Call 13912345678");
        service.copyToClipboard("See www.example.org");
        AlertDialog menu = longPress(0); // an entry with a link: delete, open, links, share, cancel
        assertEquals(5, menu.getListView().getAdapter().getCount());
        // Entry 2 of the five is links, which lists the one link found in the note.
        choose(menu, 2);
        assertEquals("www.example.org", latest().getListView().getAdapter().getItem(0));
        menu = longPress(2); // no link: delete, open, share, cancel
        assertEquals(4, menu.getListView().getAdapter().getCount());
        // Without a links entry, index 2 is share, which starts a chooser wrapping a send intent
        // that carries the note's text.
        choose(menu, 2);
        Intent chooser = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Plain note", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Deletes the phone note (entry 0 of its menu), after which the history dialog opens
        // again.
        choose(longPress(1), 0);
        ListView shown = latest().getListView(); // the history is shown again without the entry
        assertEquals(2, shown.getAdapter().getCount());
        assertEquals("Plain note", shown.getAdapter().getItem(1));
        assertEquals(Arrays.asList("See www.example.org", "Plain note"), AppHelper.loadClipboardHistory());
    }

    @Test
    public void uploadNeedsALoginAndEmptyClearsTheHistoryAndTheServerCopy() throws Exception {
        TestServer.ensureRunning();
        // An empty token counts as logged out.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "");
        service.copyToClipboard("Old note");
        service.executeAction("clipboard");
        // The neutral button of the history uploads it; while logged out, it only speaks
        // not_login.
        press(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(service.getString(R.string.not_login), service.lastSpoken);
        service.executeAction("clipboard");
        // The positive button opens a second dialog, whose neutral button empties the history.
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        press(latest(), DialogInterface.BUTTON_NEUTRAL); // "empty" while logged out: cleared here, the server refuses
        assertTrue(AppHelper.loadClipboardHistory().isEmpty());
        // The server call runs off the main thread, so the test polls for the spoken result.
        TestServer.waitFor(() -> service.getString(R.string.shared_fail).equals(service.lastSpoken));
        ScreenRecognitionTest.logIn();
        service.copyToClipboard("Gate code 4711");
        service.copyToClipboard("Bring the charger");
        // The test server keeps the uploaded history under this path for the current login token.
        String server = "_clipboard?token=" + TokenStore.getLoginToken();
        service.executeAction("clipboard");
        AlertDialog history = latest();
        press(history, DialogInterface.BUTTON_NEUTRAL);
        TestServer.waitFor(() -> service.getString(R.string.shared_success).equals(service.lastSpoken));
        // The upload sends the history newest first, as a JSON array of strings.
        assertEquals("[\"Bring the charger\",\"Gate code 4711\"]", TestServer.get(server));
        assertFalse(history.isShowing());
        service.executeAction("clipboard");
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        // Cleared so that waitFor sees the new success message rather than the earlier one.
        service.lastSpoken = "";
        press(latest(), DialogInterface.BUTTON_NEUTRAL); // "empty"
        assertTrue(AppHelper.loadClipboardHistory().isEmpty());
        TestServer.waitFor(() -> service.getString(R.string.shared_success).equals(service.lastSpoken));
        // After emptying, the server copy reads back as "null".
        assertEquals("null", TestServer.get(server));
    }

    @Test
    public void copyLongTextTakesTheItemsFromTheFocusedOneToTheLast() {
        AccessibilityNodeInfo first = node("android.widget.TextView", "It was a bright cold day", 200);
        // Advancing past the start announcement keeps it from overwriting lastSpoken later in the
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the service's start announcement
        ((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText("", "Gate code 8841"));
        // With no focused node, the action speaks the count 0 and leaves the clipboard and history
        // untouched.
        service.executeAction("copy_long_text"); // nothing focused yet: ends at once, nothing copied
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", service.lastSpoken);
        assertEquals("Gate code 8841", clipboard()); // the user's clipboard and history stay
        assertTrue(AppHelper.loadClipboardHistory().isEmpty());
        // The focused node is the second child, so Chapter 1 before it is left out.
        show(first, node("android.widget.TextView", "Chapter 1", 100), first,
                node("android.widget.TextView", "and the clocks", 300), node("android.widget.TextView", "struck thirteen.", 400));
        service.executeAction("copy_long_text");
        // The copy runs as posted steps, so five seconds are allowed for it; countingMode is off
        // again once it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(service.countingMode);
        // Each copied item is followed by a newline, and the number of items (3) is spoken.
        assertEquals("It was a bright cold day\nand the clocks\nstruck thirteen.\n", clipboard());
        assertEquals("3", service.lastSpoken);
    }
}
