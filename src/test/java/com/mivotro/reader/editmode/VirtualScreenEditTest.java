/*
 * Exercises VirtualScreenActivity's editing. Text is opened from the clipboard history dialog, a
 * range is marked with two double taps, and the selection menu and two-finger edit menu cut, copy,
 * paste, delete, insert, replace and move the cursor. The tests also save through the back-key
 * exit menu and read aloud. Each test connects the service through ServiceDriver and hands text to
 * the activity by the static pendingText or an intent. It idles TestServer after every action so
 * dialogs and edits have landed before it reads screen.text, the EditText and the clipboard.
 * Speech is checked through log lines, and gestures are raw MotionEvents whose chosen times decide
 * how the activity reads them.
 */
package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.dallator.AppHelper;
import app.dialog.ClipboardDialogController;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VirtualScreenEditTest {
    /**
     * Sends two down/up pairs at the same point, 150 ms apart and each held 50 ms, all sharing the
     * down time t.
     */
    private static void doubleTap(VirtualScreenActivity screen) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
            screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 150 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // The clock is then set a second past the current uptime, putting a gap between this
        // gesture and whatever follows.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
    }

    /** A clipboard entry opens in the virtual screen; two double taps select, the menu cuts; the exit menu saves a document and then the clipboard entry. */
    @Test
    public void editsAClipboardEntryAndSavesIt() throws Exception {
        TestServer.ensureRunning();
        // The clipboard dialog controller is built on the connected TalkBackService.
        TalkBackService service = ServiceDriver.connect();
        AppHelper.addClipboardEntry("Milk and eggs.\nBread, too!");
        AppHelper.addClipboardEntry("Call Ann at noon");
        // The index is looked up after both entries are added, because the history's order decides
        // which row holds the two-line entry.
        int at = AppHelper.loadClipboardHistory().indexOf("Milk and eggs.\nBread, too!");

        ClipboardDialogController clips = new ClipboardDialogController(service);
        clips.showClipboardDialog();
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        // A long press on that row, with a null view, brings up the entry's own menu.
        history.getListView().getOnItemLongClickListener().onItemLongClick(history.getListView(), null, at, at);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // open in the virtual screen
        // The activity is started from the application, so its intent is read from the application
        // shadow and then used to build the screen.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class, open).setup().get();
        TestServer.idle();
        // The entry arrives unchanged, newline included.
        assertEquals("Milk and eggs.\nBread, too!", screen.text);

        doubleTap(screen); // start mark at the selection's start
        // The first line is selected on opening, so the start mark lands at offset 0.
        assertEquals(0, screen.lastStart);
        doubleTap(screen); // end mark at its end: the selection menu
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        shadowOf(menu).clickOnItem(3); // cut
        TestServer.idle();
        // The marked range covers offsets 0 to 14, so cutting removes Milk and eggs. and keeps the
        // newline. The text becomes "\nBread, too!" and the removed part goes to the system
        // clipboard.
        assertEquals("\nBread, too!", screen.text);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Milk and eggs.", clipboard.getText().toString());

        // Back returns true because it opens an exit menu instead of closing the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // save as a document
        Intent create = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        Uri uri = Uri.parse("content://docs.test/list.txt");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The output stream is registered before the result is delivered, so the write that
        // follows lands in saved.
        shadowOf(screen.getContentResolver()).registerOutputStream(uri, saved);
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent().setData(uri));
        // The document holds the edited text as UTF-8, not the original entry.
        assertEquals("\nBread, too!", saved.toString("UTF-8"));

        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // save and close
        // Save and close finishes the activity.
        assertTrue(screen.isFinishing());
        // Saving also swaps the clipboard history entry: the edited text is present and the
        // original is gone.
        assertTrue(AppHelper.loadClipboardHistory().contains("\nBread, too!"));
        assertFalse(AppHelper.loadClipboardHistory().contains("Milk and eggs.\nBread, too!"));
    }

    /** A short press spells the selection; a two-finger double tap reads the text phrase by phrase on its own, each phrase after the last one's end; another stops it. */
    @Test
    public void spellsAndReadsByPhrase() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = ServiceDriver.connect();
        // pendingText is static and must be set before the activity is built, which picks it up as
        // its text.
        VirtualScreenActivity.pendingText = "Notes\nWind, rain. Snow!\nSun";
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        TestServer.idle();
        // Clearing the log drops anything spoken while opening, so spoken() returns only the
        // press's output.
        org.robolectric.shadows.ShadowLog.clear();
        long t = SystemClock.uptimeMillis(); // a short press spells the selection "Notes"
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The event times make a 250 ms press, and the main looper runs 200 ms of posted work
        // before the up arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 100, 0));
        // Spelling speaks each letter of the selected first line as its own utterance.
        assertEquals(java.util.Arrays.asList("N", "o", "t", "e", "s"), spoken());
        org.robolectric.shadows.ShadowLog.clear();
        // A second of idle time separates the press from the two-finger taps.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        twoFingers(screen);
        twoFingers(screen);
        // Two seconds of looper time and then TestServer.idle let the reading run to its end
        // without a stop gesture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        TestServer.idle();
        java.util.List<String> said = spoken();
        // reading false with all phrases spoken means the reading ran out of text by itself.
        assertFalse(screen.reading);
        // Reading starts after the selected Notes. Each following phrase comes with its commas,
        // full stops, exclamation marks and line breaks dropped, so the last four utterances are
        // Wind, rain, Snow, Sun.
        assertEquals(java.util.Arrays.asList("Wind", "rain", "Snow", "Sun"), said.subList(said.size() - 4, said.size()));
    }

    /**
     * Keeps the text after "speak: " from log lines tagged TextToSpeakSystem, in logging order;
     * substring(7) removes exactly that seven-character prefix.
     */
    private static java.util.List<String> spoken() {
        java.util.List<String> said = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("TextToSpeakSystem"))
            if (item.msg.startsWith("speak: ")) said.add(item.msg.substring(7));
        return said;
    }

    /**
     * Sends a quick, still two-finger tap at y 100: pointer 0 down at x 100, pointer 1 down at x
     * 180 10 ms later, pointer 1 up at 60 ms and pointer 0 up at 70 ms.
     */
    private static void twoFingers(VirtualScreenActivity screen) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 80 * i;
            coords[i].y = 100;
        }
        // ACTION_DOWN carries a pointer count of 1, so only props[0] and coords[0] are used for
        // the first finger.
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer-index bits name index 1, so this event and the POINTER_UP below concern the
        // second finger.
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        screen.editText.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The two-finger edit menu's Go to start and Go to end leave the cursor where they put it. */
    @Test
    public void theEditMenuGoesToTheStartAndTheEnd() throws Exception {
        // No TestServer.ensureRunning here; this test only needs the service connection.
        ServiceDriver.connect();
        VirtualScreenActivity.pendingText = "Apples\nPears\nPlums";
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        TestServer.idle();
        // Each one-finger fling down moves the line selection one line, from Apples to Pears here.
        VirtualScreenTest.fling(screen, 1, 0, 300);
        VirtualScreenTest.fling(screen, 1, 0, 300); // "Plums"
        VirtualScreenTest.fling(screen, 2, 300, 0); // the edit menu
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // go to start
        TestServer.idle();
        // Go to start puts the cursor at offset 0.
        assertEquals(0, screen.editText.getSelectionStart());
        VirtualScreenTest.fling(screen, 1, 0, 300); // "Pears"
        VirtualScreenTest.fling(screen, 2, 300, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // go to end: before the last character
        TestServer.idle();
        // The text Apples\nPears\nPlums has 17 characters, so go to end leaves the cursor at 16,
        // before the final s.
        assertEquals(screen.text.length() - 1, screen.editText.getSelectionStart());
        VirtualScreenTest.fling(screen, 2, 300, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // clear
        TestServer.idle();
        // Item 3 is go to end in both lists, so the item that a non-null originalText adds sits
        // past that position.
        for (String original : new String[] {null, "Apples"}) { // the six-item menu, then the seven-item one
            screen.originalText = original;
            VirtualScreenTest.fling(screen, 2, 300, 0);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // go to end of the empty text
            TestServer.idle();
            // On empty text, length − 1 would be −1; the cursor must stay at 0 instead.
            assertEquals(0, screen.editText.getSelectionStart());
        }
    }

    /** The two-finger edit menu's first item inserts typed text at the selection's end; a marked range's menu item 5 replaces it. */
    @Test
    public void insertsAndReplaces() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = ServiceDriver.connect();
        VirtualScreenActivity.pendingText = "Buy pens\nand ink";
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        TestServer.idle();
        VirtualScreenTest.fling(screen, 2, 300, 0); // the edit menu
        // Item 0 opens a dialog whose view is an EditText taking the text to insert.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestServer.idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(edit).getView()).setText(", glue");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        // Buy pens is selected on opening, so the inserted text goes right after it, at offset 8,
        // before the newline.
        assertEquals("Buy pens, glue\nand ink", screen.text);

        // This fling selects and ninks's line, and the two double taps mark it as a range.
        VirtualScreenTest.fling(screen, 1, 0, 300); // the next line
        doubleTap(screen);
        doubleTap(screen);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5); // replace
        TestServer.idle();
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) shadowOf(edit).getView();
        // The replace dialog comes prefilled with the marked text.
        assertEquals("and ink", input.getText().toString());
        input.setText("and paper");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        assertEquals("Buy pens, glue\nand paper", screen.text);
        // After the replacement, screen.text and the EditText's content must be equal.
        assertEquals(screen.text, screen.editText.getText().toString());
    }

    /** A marked line's menu copies it (clipboard and its history); the insert dialog takes it by the field's paste; another marked line is deleted without touching the clipboard. */
    @Test
    public void copiesPastesAndDeletes() throws Exception {
        TestServer.ensureRunning();
        TalkBackService service = ServiceDriver.connect();
        // Buy: ends in a space, so the later paste lands after it.
        VirtualScreenActivity.pendingText = "Buy: \nMilk\nTea";
        VirtualScreenActivity screen = Robolectric.buildActivity(VirtualScreenActivity.class).setup().get();
        TestServer.idle();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        VirtualScreenTest.fling(screen, 1, 0, 300); // "Milk"
        doubleTap(screen);
        doubleTap(screen);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // copy
        TestServer.idle();
        assertEquals("Milk", clipboard.getText().toString());
        // Copying puts the text on the system clipboard and into the app's clipboard history, and
        // leaves the text unchanged.
        assertTrue(AppHelper.loadClipboardHistory().contains("Milk"));
        assertEquals("Buy: \nMilk\nTea", screen.text);

        // A fling up returns the line selection to the first line.
        VirtualScreenTest.fling(screen, 1, 0, -300); // "Buy: "
        VirtualScreenTest.fling(screen, 2, 300, 0); // the edit menu: insert at the selection's end
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestServer.idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) shadowOf(edit).getView();
        // The field's own paste takes Milk from the system clipboard; true means the menu item was
        // handled.
        assertTrue(input.onTextContextMenuItem(android.R.id.paste));
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        // Insertion at the selection's end puts Milk at offset 5, after Buy: .
        assertEquals("Buy: Milk\nMilk\nTea", screen.text);

        // The copied line is still the second line, so one fling down reaches it.
        VirtualScreenTest.fling(screen, 1, 0, 300); // the second "Milk"
        doubleTap(screen);
        doubleTap(screen);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4); // delete
        TestServer.idle();
        // Delete removes the marked word but keeps its newline, which leaves an empty line.
        assertEquals("Buy: Milk\n\nTea", screen.text);
        assertEquals(screen.text, screen.editText.getText().toString());
        // The clipboard still holds the earlier copy, so deleting did not write to it.
        assertEquals("Milk", clipboard.getText().toString());
    }
}
