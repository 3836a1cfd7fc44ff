/*
 * Exercises the dictionary screen against the local test server, with a saved login token so the
 * screen will open. lookUp types a word, presses search, waits for the querying flag to clear, and
 * returns the texts of the newest block in the results. The tests check meanings, the long-press
 * menu and the clipboard text, the stored speaker and auto-speak preferences, and which recording
 * the media player was given. Recordings are registered with ShadowMediaPlayer by address
 * beforehand, with a preparation delay where loading has to take time.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivotro.reader.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.dallator.AppHelper;
import app.dallator.TokenStore;

/**
 * With the looper paused, media preparation advances only when a test moves the clock.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DictTest {
    /**
     * Built fresh in open for each test; a test may replace it with a new instance.
     */
    private DictActivity dict;

    @Before
    public void open() throws Exception {
        TestServer.ensureRunning();
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "dict-user"); // the screen wants a login
        dict = Robolectric.buildActivity(DictActivity.class).setup().get();
    }

    /** The texts of the last block the screen added. */
    private List<String> lookUp(String word) throws Exception {
        dict.input.setText(word);
        dict.searchButton.performClick();
        // The search finishes asynchronously, so the wait polls querying until it turns false.
        TestServer.waitFor(() -> !dict.querying);
        // Each search appends to resultLayout, so its last child is this search's result block.
        LinearLayout block = (LinearLayout) dict.resultLayout.getChildAt(dict.resultLayout.getChildCount() - 1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < block.getChildCount(); i++) texts.add(((TextView) block.getChildAt(i)).getText().toString());
        return texts;
    }

    /** An English word shows its meanings and long press copies the entry; an unknown word says so. */
    @Test
    public void looksUpWords() throws Exception {
        // Searching with an empty input only shows a toast.
        dict.searchButton.performClick();
        assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());
        // The English entry comes back as one text view, with both meanings joined into a single
        // string.
        List<String> reader = lookUp("Reader");
        assertEquals(1, reader.size());
        assertEquals("n. a person who reads n. a device or program that reads data", reader.get(0));
        LinearLayout block = (LinearLayout) dict.resultLayout.getChildAt(dict.resultLayout.getChildCount() - 1);
        // A long press on the entry opens a menu. Item 5 puts the whole entry on the clipboard:
        // the lowercased word, a blank line, the meanings, a blank line, and the example sentences
        // last.
        block.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(5);
        String copied = ((ClipboardManager) dict.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.startsWith("reader\n\nn. a person who reads n. a device or program that reads data\n\n"));
        assertTrue(copied, copied.endsWith("\n\nShe is a fast reader. The screen reader speaks the text."));

        // An unknown word gives a block with a single text naming the word.
        assertEquals(List.of("qwertyx was not found"), lookUp("qwertyx"));
    }

    /** The speaker chosen in the settings picks which pronunciation plays (odd speakers the "sound" list). */
    @Test
    public void theChosenSpeakerPlaysItsRecording() throws Exception {
        // A null menu item opens the settings dialog. Its custom view holds a box with the
        // auto-speak check box at index 0 and the speaker group at index 1.
        dict.onOptionsItemSelected(null);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout box = (LinearLayout) ((android.view.ViewGroup) settings.findViewById(android.R.id.custom)).getChildAt(0);
        android.widget.RadioGroup voices = (android.widget.RadioGroup) box.getChildAt(1);
        ((android.widget.RadioButton) voices.getChildAt(3)).setChecked(true);
        assertEquals(3, AppHelper.getIntPref(dict, "KEY_Dict_Speaker", 0));
        String url = "http://audio.dict.cn/voice/us-sound.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        // With speaker 3, looking up "voice" sets the player's source to the us-sound recording
        // registered just above.
        lookUp("voice");
        assertEquals(DataSource.toDataSource(url), shadowOf(dict.player).getDataSource());
        ((android.widget.CheckBox) box.getChildAt(0)).setChecked(false);
        assertFalse(AppHelper.getBooleanPref(dict, "KEY_Dict_Auto_Speak", true));
    }

    /** Auto-speak loads the recording while the screen goes on, and plays it once it is loaded. */
    @Test
    public void theRecordingLoadsWithoutHoldingTheScreen() throws Exception {
        String url = "http://audio.dict.cn/voice/uk-fsound.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 3000)); // 3 s to load
        // With default settings, the lookup returns while the uk-fsound recording is still
        // preparing. Three seconds of looper time later it has loaded and is playing.
        lookUp("voice");
        assertFalse(dict.player.isPlaying());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(dict.player.isPlaying());
    }

    /** The screen keeps each query under the user's name (its only history); with auto-speak off nothing plays until a long press picks a voice. */
    @Test
    public void queriesStayOnScreenAndLongPressSpeaks() throws Exception {
        // The name is stored before the screen is rebuilt, so the new instance reads it on
        // creation.
        AppHelper.putStringPref(dict, "KEY_USER_NAME", "Ann");
        dict = Robolectric.buildActivity(DictActivity.class).setup().get();
        dict.onOptionsItemSelected(null);
        LinearLayout box = (LinearLayout) ((android.view.ViewGroup) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.custom)).getChildAt(0);
        ((android.widget.CheckBox) box.getChildAt(0)).setChecked(false);
        lookUp("Reader");
        lookUp("voice");
        // Each query adds a block with "name:\nword" ahead of its result block. With one block
        // before them, two queries make five blocks, and indices 1 and 3 hold the queries.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < dict.resultLayout.getChildCount(); i++) {
            if (dict.resultLayout.getChildAt(i) instanceof LinearLayout) shown.add(((TextView) ((LinearLayout) dict.resultLayout.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(5, shown.size());
        assertEquals("Ann:\nReader", shown.get(1));
        assertEquals("Ann:\nvoice", shown.get(3));
        assertEquals(null, shadowOf(dict.player).getDataSource());

        String url = "http://audio.dict.cn/reader/uk-sound.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        int readerBlock = -1;
        // n counts only LinearLayout children, so the third block found, index 2, is the result
        // for "Reader" even if other views sit between blocks.
        for (int i = 0, n = 0; i < dict.resultLayout.getChildCount(); i++) if (dict.resultLayout.getChildAt(i) instanceof LinearLayout && n++ == 2) readerBlock = i;
        ((LinearLayout) dict.resultLayout.getChildAt(readerBlock)).getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // British male
        assertEquals(DataSource.toDataSource(url), shadowOf(dict.player).getDataSource());
    }
}
