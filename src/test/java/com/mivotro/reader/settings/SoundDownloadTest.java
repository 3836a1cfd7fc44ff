/*
 * Tests sound-pack sharing against the test server. Packs are uploaded from SoundManagerActivity
 * or through AppHelper.uploadAudio, then listed, paged, searched, opened, played, voted on and
 * deleted in SoundDownloadActivity. Pages hold 20 rows, and the label shows "page/pages"; tapping
 * it opens a picker with one item per page. Opening a pack downloads it and unpacks it into the
 * external cache before its detail dialog appears, so waiting for the dialog also waits for the
 * files. Because deletion is allowed only for the owner, the tests switch accounts between
 * uploading, voting and deleting.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivotro.reader.R;
import com.mivotro.reader.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.dallator.AppHelper;

/** A pack uploaded from the pack menu is listed for download, opened (unzipped to the cache with its cues) and removed by its owner. */
@RunWith(RobolectricTestRunner.class)
public class SoundDownloadTest {
    /**
     * Linear search of the row maps by their "name" value. It returns -1 when the name is absent,
     * which the waitFor predicates use to detect when a pack appears.
     */
    static int indexOf(SoundDownloadActivity d, String name) {
        for (int i = 0; i < d.items.size(); i++) if (name.equals(((Map) d.items.get(i)).get("name"))) return i;
        return -1;
    }

    @Test
    public void uploadedPackIsListedOpenedAndRemovedByItsOwner() throws Exception {
        TestServer.ensureRunning();
        AccountTest.registerAndLogin("s" + System.nanoTime() + "@example.org", "sound1", "Sam");
        String name = "Bell" + System.nanoTime() % 100000;
        // Builds a local pack folder with one audio file and a config that points several events
        // at it.
        File pack = new File(AppHelper.getSoundDir(RuntimeEnvironment.getApplication()), name);
        pack.mkdirs();
        Files.write(new File(pack, "bell.ogg").toPath(), new byte[] {5, 5});
        Files.write(new File(pack, "config").toPath(), "{\"focus\":\"bell.ogg\",\"focus_actionable\":\"bell.ogg\",\"clicked\":\"bell.ogg\",\"dialog\":\"bell.ogg\",\"window_state\":\"bell.ogg\"}".getBytes());
        SoundManagerActivity m = Robolectric.buildActivity(SoundManagerActivity.class).setup().get();
        int row = m.items.indexOf(name);
        // A long click on the pack's row in the manager opens an options list. Item 3 uploads the
        // pack, and its toast must equal the string behind that numeric resource id.
        m.onItemLongClick(null, null, row, row);
        String toast = AccountTest.toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3));
        assertEquals(m.getString(2131756181), toast);

        SoundDownloadActivity d = Robolectric.buildActivity(SoundDownloadActivity.class).setup().get();
        // Waits until the default list fetched on setup contains the new pack.
        TestServer.waitFor(() -> indexOf(d, name) >= 0);
        ShadowAlertDialog.reset();
        ((ListView) d.findViewById(R.id.audio_list)).performItemClick(null, indexOf(d, name), 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog appears only after the download, so the unpacked file must already be in the
        // cache under the pack's name.
        assertTrue(new File(d.getExternalCacheDir(), name + "/bell.ogg").exists());

        d.items.clear();
        // button_three loads the logged-in user's own packs. There the detail dialog's second
        // button is Remove.
        d.findViewById(R.id.button_three).performClick();
        TestServer.waitFor(() -> indexOf(d, name) >= 0);
        ShadowAlertDialog.reset();
        ((ListView) d.findViewById(R.id.audio_list)).performItemClick(null, indexOf(d, name), 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        assertEquals(d.getString(R.string.remove), ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        // It asks first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal, the own list is fetched again and the pack must be gone.
        TestServer.idle();
        d.items.clear();
        d.findViewById(R.id.button_three).performClick();
        TestServer.idle();
        assertEquals(-1, indexOf(d, name));
    }

    /** 21 packs (one more than a page): another user turns the week and search pages, plays a cue, likes and kicks; the owner deletes one. */
    @Test
    public void weekSearchPagesCueLikeKickByAnotherUserAndOwnerDeletes() throws Exception {
        TestServer.ensureRunning();
        // The packs are uploaded in order from 0 to 20, so last is the newest of the 21.
        String owner = "o" + System.nanoTime() + "@example.org", pfx = "Chime" + System.nanoTime() % 100000, last = pfx + "-20";
        AccountTest.registerAndLogin(owner, "owner1", "Olga");
        for (int n = 0; n <= 20; n++) {
            File pack = new File(AppHelper.getSoundDir(RuntimeEnvironment.getApplication()), pfx + "-" + n);
            pack.mkdirs();
            Files.write(new File(pack, "tick.ogg").toPath(), new byte[] {1, 2});
            Files.write(new File(pack, "tock.ogg").toPath(), new byte[] {3, 4});
            Files.write(new File(pack, "config").toPath(), "{\"focus\":\"tick.ogg\",\"clicked\":\"tock.ogg\"}".getBytes());
            String[] reply = {null};
            // Each upload waits for its reply before the next one starts, which keeps the upload
            // order fixed. The one-element array lets the lambda store the reply.
            AppHelper.uploadAudio(pack, s -> reply[0] = s);
            TestServer.waitFor(() -> reply[0] != null);
        }
        // Logs in as a different user, so the votes and the refused delete come from someone who
        // doesn't own the packs.
        AccountTest.registerAndLogin("v" + System.nanoTime() + "@example.org", "voter1", "Vic");

        SoundDownloadActivity d = Robolectric.buildActivity(SoundDownloadActivity.class).setup().get();
        TestServer.waitFor(() -> !d.items.isEmpty());
        ListView list = d.findViewById(R.id.audio_list);
        ShadowAlertDialog.reset();
        // In the default public list a long click opens no dialog at all.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the public list offers no delete
        d.items.clear();
        d.findViewById(R.id.button_two).performClick(); // week: a full first page
        TestServer.waitFor(() -> !d.items.isEmpty());
        assertEquals(20, d.items.size());
        // Integer division makes an exact multiple of 20 not add an empty page. A total of 21
        // gives lastPage 1 and two pages, 40 gives 1 and two, and 41 gives 2 and three.
        int lastPage = (d.total - 1) / 20, pages = lastPage + 1;
        assertEquals("1/" + pages, d.pageLabel.getText().toString());
        d.items.clear();
        d.pageLabel.performClick();
        assertEquals(pages, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // Picker items are numbered from 0 while the label counts from 1, so item lastPage shows
        // as "pages/pages".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lastPage); // the newest pack is on it
        TestServer.waitFor(() -> indexOf(d, last) >= 0);
        assertEquals((lastPage + 1) + "/" + pages, d.pageLabel.getText().toString());

        int shown = d.items.size();
        d.findViewById(R.id.button_four).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // empty word: no search
        TestServer.idle();
        assertEquals(shown, d.items.size());
        d.findViewById(R.id.button_four).performClick();
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(find).getView()).setText(pfx.toUpperCase());
        d.items.clear();
        find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> d.items.size() == 20);
        assertEquals("1/2", d.pageLabel.getText().toString());
        d.pageLabel.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.waitFor(() -> d.items.size() == 1);
        assertEquals("2/2", d.pageLabel.getText().toString());

        // cache is where opening the pack unpacks it. Deleting the local copy, kept, lets the
        // later apply be proven by tock.ogg reappearing there.
        File cache = new File(d.getExternalCacheDir(), last), kept = new File(AppHelper.getSoundDir(d), last);
        for (File f : kept.listFiles()) f.delete();
        kept.delete();
        // The same pack is opened twice. The first round votes, and the second checks the changed
        // labels and applies the pack.
        for (int round = 0; round < 2; round++) {
            ShadowAlertDialog.reset();
            ((ListView) d.findViewById(R.id.audio_list)).performItemClick(null, 0, 0);
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(new File(cache, "tick.ogg").exists() && new File(cache, "tock.ogg").exists());
            AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
            ListView cues = (ListView) ((ViewGroup) shadowOf(detail).getView()).getChildAt(0);
            assertEquals(2, cues.getAdapter().getCount());
            String tock = new File(cache, "tock.ogg").getAbsolutePath();
            // ShadowMediaPlayer can play a source only after media info is registered for it: here
            // a 300 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tock), new ShadowMediaPlayer.MediaInfo(300, 0));
            // Building and clicking row 1 of the cue list plays tock.ogg on the activity's player.
            cues.getAdapter().getView(1, null, cues).performClick();
            assertTrue(d.player.isPlaying());
            assertEquals(DataSource.toDataSource(tock), shadowOf(d.player).getDataSource());
            ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(detail).getView()).getChildAt(1);
            Button like = (Button) buttons.getChildAt(1), kick = (Button) buttons.getChildAt(2);
            if (round == 0) {
                assertEquals(d.getString(R.string.liked), AccountTest.toastAfter(() -> like.performClick()));
                assertEquals(d.getString(R.string.disliked), AccountTest.toastAfter(() -> kick.performClick()));
            } else { // the page was fetched again after the votes; "read" keeps the pack
                assertEquals(d.getString(R.string.action_unlike), like.getText().toString());
                assertEquals(d.getString(R.string.action_un_buzz), kick.getText().toString());
                assertEquals(d.getString(R.string.sound_manager_import_success), AccountTest.toastAfter(() -> buttons.getChildAt(0).performClick()));
                assertTrue(new File(kept, "tock.ogg").exists());
            }
            // In round 0 the list is cleared before Cancel, so the waitFor sees the page fetched
            // again after the votes.
            if (round == 0) d.items.clear();
            buttons.getChildAt(3).performClick();
            TestServer.waitFor(() -> d.items.size() == 1);
            // Cancel deletes the unpacked copy from the cache.
            assertTrue(!cache.exists());
        }
        String votes = TestServer.get("xz_audio.php?func=list&start=0&perpage=500");
        votes = votes.substring(votes.indexOf(last), votes.indexOf('}', votes.indexOf(last)));
        // Same check as in the language test: the counters between this pack's name and the next
        // closing brace must both be 1.
        assertTrue(votes, votes.contains("\"like\":1") && votes.contains("\"kick\":1"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // not the voter's own: refused
        // The server refuses the delete for a non-owner, and the screen shows "operation failed".
        assertEquals(d.getString(R.string.operation_failed), AccountTest.toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()));

        UserLoginActivity login = AccountTest.open(UserLoginActivity.class);
        AccountTest.type(login, R.id.edit_email, owner);
        AccountTest.type(login, R.id.edit_pw, "owner1");
        AccountTest.toastAfter(() -> login.findViewById(R.id.btn_login).performClick());
        d.items.clear();
        d.findViewById(R.id.button_three).performClick();
        // The owner's own list shows the first 20 of the 21 packs, which includes the one with
        // suffix 0.
        TestServer.waitFor(() -> d.items.size() == 20);
        int row = indexOf(d, pfx + "-0");
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        String tip = AccountTest.toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(d.getString(R.string.deleted), tip);
        // The total drops from 21 to 20 once the deletion has been fetched again, and pack 0 is no
        // longer listed.
        TestServer.waitFor(() -> d.total == 20);
        assertEquals(-1, indexOf(d, pfx + "-0"));
    }

    /** A stale login: the week list answers -1002, the screen asks to log in and forgets the token. */
    @Test
    public void staleLoginAsksToLogInAndForgetsTheToken() throws Exception {
        TestServer.ensureRunning();
        // Stores a made-up token that the server doesn't know, so authenticated requests fail.
        app.dallator.TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "stale" + System.nanoTime());
        SoundDownloadActivity d = Robolectric.buildActivity(SoundDownloadActivity.class).setup().get();
        TestServer.idle();
        String tip = AccountTest.toastAfter(() -> d.findViewById(R.id.button_two).performClick());
        assertEquals(d.getString(R.string.error_login_required), tip);
        // After the login-required reply the stored token is emptied and no rows are shown.
        assertEquals("", app.dallator.TokenStore.getLoginToken());
        assertTrue(d.items.isEmpty());
    }
}
