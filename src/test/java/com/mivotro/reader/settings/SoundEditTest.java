/*
 * Robolectric tests of SoundEditActivity, opened on a pack folder under AppHelper.getSoundDir that
 * is passed as the intent's data. The first test picks cues three ways: from the pack's own files
 * through the list and its chooser dialog, and from a document returned by the picker. It checks
 * that the pack's config JSON is rewritten after each pick, that back raises the exit dialog, and
 * that button_left resets config to {}. The second test feeds a content stream that fails partway
 * through reading, and checks that nothing is saved or copied.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mivotro.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.dallator.AppHelper;

/** A pack's cues: a file of the pack chosen, a document copied in, the config written each time, the exit warning, restore defaults. */
@RunWith(RobolectricTestRunner.class)
public class SoundEditTest {
    /**
     * Reads the whole config file back with the platform default charset. The checks match exact
     * text, so they expect compact JSON with no spaces around colons.
     */
    static String config(File pack) throws Exception {
        return new String(Files.readAllBytes(new File(pack, "config").toPath()));
    }

    @Test
    public void cuesArePickedFromThePackOrADocumentAndSaved() throws Exception {
        // mkdirs only returns false if an earlier run already made the folder, so the test still
        // works on a rerun.
        File pack = new File(AppHelper.getSoundDir(RuntimeEnvironment.getApplication()), "Leaf pack");
        pack.mkdirs();
        // Two small files give the pack's file chooser two entries, and the config then sets the
        // window_state cue to a.ogg.
        for (String f : new String[] {"a.ogg", "b.ogg"}) Files.write(new File(pack, f).toPath(), new byte[] {1, 2});
        Files.write(new File(pack, "config").toPath(), "{\"window_state\":\"a.ogg\"}".getBytes());
        SoundEditActivity a = Robolectric.buildActivity(SoundEditActivity.class, new Intent().setData(Uri.fromFile(pack))).setup().get();
        // Row 4 of soundItems is the window_state cue, and it shows the value a.ogg read from
        // config when the activity starts.
        assertEquals("a.ogg", ((Map) a.soundItems.get(4)).get("value"));

        ListView list = a.findViewById(R.id.listview);
        shadowOf(list).performItemClick(4);
        // The chooser lists pack.list filtered by SoundFileFilter(0). File.list gives no fixed
        // order, so b.ogg's index is taken from that same listing rather than assumed.
        int b = java.util.Arrays.asList(pack.list(new app.listeners.SoundFileFilter(0))).indexOf("b.ogg");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(b);
        assertTrue(config(pack).contains("\"window_state\":\"b.ogg\""));

        // Row 0 is the focus cue, as the later config check on focus shows. Its dialog's neutral
        // button leads to the where-from chooser.
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The where-from dialog appears only after the main looper runs, so it must be idled
        // before getLatestAlertDialog can return it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Where from: another pack (0) or a document (1).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The started activity is the document picker. Answering it with RESULT_OK and a file Uri
        // delivers the chosen document.
        Intent pick = shadowOf(a).getNextStartedActivity();
        File doc = new File(Files.createTempDirectory("doc").toFile(), "chime.mp3");
        Files.write(doc.toPath(), new byte[] {7, 7, 7});
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The document's three bytes are copied into the pack under the document's own name, and
        // config now names chime.mp3 for focus.
        assertEquals(3, new File(pack, "chime.mp3").length());
        assertTrue(config(pack).contains("\"focus\":\"chime.mp3\""));

        // Back is consumed (onKeyDown returns true) and raises a dialog titled app_exit.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(a.getString(R.string.app_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The activity's button_left restores defaults: config becomes exactly {} and the
        // window_state row's value becomes empty.
        a.findViewById(R.id.button_left).performClick();
        assertEquals("{}", config(pack));
        assertEquals("", ((Map) a.soundItems.get(4)).get("value"));
    }

    /** A document whose reading breaks off is not taken as the cue. */
    @Test
    public void aCopyThatBreaksOffIsNotChosen() throws Exception {
        File pack = new File(AppHelper.getSoundDir(RuntimeEnvironment.getApplication()), "Twig pack");
        pack.mkdirs();
        // The config starts empty, so any cue written later would show up in the file.
        Files.write(new File(pack, "config").toPath(), "{}".getBytes());
        SoundEditActivity a = Robolectric.buildActivity(SoundEditActivity.class, new Intent().setData(Uri.fromFile(pack))).setup().get();
        Uri doc = Uri.parse("content://docs.test/gong.mp3");
        // The registered stream returns two bytes of 7 and then throws on the third read, so the
        // copy fails partway through.
        shadowOf(a.getContentResolver()).registerInputStream(doc, new java.io.InputStream() {
            int left = 2;
            public int read() throws java.io.IOException {
                if (left-- > 0) return 7;
                throw new java.io.IOException("the document went away");
            }
        });
        // This follows the same path as the first test: the focus row, the neutral button, idling
        // the looper, then the document option.
        shadowOf((ListView) a.findViewById(R.id.listview)).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(doc));
        // After the failed copy, config is unchanged, the focus row stays empty, and no gong.mp3
        // file is left in the pack.
        assertEquals("{}", config(pack));
        assertEquals("", ((Map) a.soundItems.get(0)).get("value"));
        assertTrue(!new File(pack, "gong.mp3").exists());
    }
}
