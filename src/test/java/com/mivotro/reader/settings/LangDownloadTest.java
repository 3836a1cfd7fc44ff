/*
 * Checks that a language uploaded from LangEdit shows up in LangDownloadActivity's lists on the
 * test server, and that it can be opened, applied, voted on and deleted there. Accounts are
 * registered and logged in through AccountTest helpers, and the server-side ownership and vote
 * rules follow whichever account is logged in, so the order of the logins matters. Every list
 * fetch and dialog arrives asynchronously. Each click is therefore followed by TestServer.waitFor
 * on the expected state before anything is asserted. System.nanoTime makes the emails and pack
 * names unique, so runs against the same server don't see each other's data.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mivotro.reader.R;
import com.mivotro.reader.TestServer;

import app.dallator.AppHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A custom language uploaded from the language editor, found under "mine" in the download screen, opened and applied. */
@RunWith(RobolectricTestRunner.class)
public class LangDownloadTest {
    @Test
    public void uploadedLanguageIsListedOpenedAndApplied() throws Exception {
        // Every step below talks to the test server, so it has to be reachable before the account
        // is registered.
        TestServer.ensureRunning();
        AccountTest.registerAndLogin("l" + System.nanoTime() + "@example.org", "lang12", "Lu");
        LangEdit edit = Robolectric.buildActivity(LangEdit.class).setup().get();
        // Menu item 1 uploads the current custom language. The toast it raises must equal the
        // string behind that numeric resource id.
        assertEquals(edit.getString(2131756181), AccountTest.toastAfter(() -> shadowOf(edit).clickMenuItem(1)));

        LangDownloadActivity down = Robolectric.buildActivity(LangDownloadActivity.class).setup().get();
        // The screen starts a fetch on setup. Waiting for that reply before clearing stops it from
        // arriving late and refilling items after the clear.
        TestServer.waitFor(() -> !down.items.isEmpty());
        // After the clear, the next waitFor can only be satisfied by the reply to the button
        // click.
        down.items.clear();
        // For a freshly registered user this list holds only their own upload, which is why
        // exactly one row is expected and it carries the "mine" key.
        down.findViewById(com.mivotro.reader.R.id.prudence_drawer_btn_2).performClick();
        TestServer.waitFor(() -> !down.items.isEmpty());
        assertEquals(1, down.items.size());
        assertTrue(((Map) down.items.get(0)).containsKey("mine"));

        ListView list = down.findViewById(com.mivotro.reader.R.id.prudence_drawer_listview);
        // Forgetting the previous dialog lets the waitFor below see only the detail dialog that
        // this item click opens.
        ShadowAlertDialog.reset();
        list.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The detail dialog's content view keeps its buttons in its second child. Child 0 of that
        // row is the one that applies the language.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        String tip = AccountTest.toastAfter(() -> buttons.getChildAt(0).performClick());
        assertEquals(down.getString(com.mivotro.reader.R.string.text_import_translations_done), tip);
        // Applying writes the downloaded language into the language directory, so the directory
        // can't be empty afterwards.
        assertTrue(AppHelper.getLangDir(down).list().length > 0);
    }

    /** Another user finds the pack by search and in the week list, turns pages, likes and kicks it; the owner deletes it from "mine". */
    @Test
    public void searchWeekPagesLikeKickAndDeleteOwn() throws Exception {
        TestServer.ensureRunning();
        // The pack name is unique per run, so the search below returns only this run's pack.
        String owner = "o" + System.nanoTime() + "@example.org", name = "pk" + System.nanoTime();
        AccountTest.registerAndLogin(owner, "owner1", "Olga");
        // Switching the custom language to the new name and writing a one-key JSON file under that
        // name gives LangEdit a language to upload with that name.
        app.camera.AppSettings.setCustomLang(name);
        java.nio.file.Files.write(new java.io.File(AppHelper.getLangDir(RuntimeEnvironment.getApplication()), name).toPath(), "{\"visit_website\":\"Web\"}".getBytes());
        LangEdit edit = Robolectric.buildActivity(LangEdit.class).setup().get();
        // Menu item 1 uploads the language. Only the fact that a toast appeared is waited for
        // here.
        AccountTest.toastAfter(() -> shadowOf(edit).clickMenuItem(1));
        // Switches the custom language back to strings.json once the upload is done.
        app.camera.AppSettings.setCustomLang("strings.json");
        // A second account is logged in, so the likes and kicks below come from a user other than
        // the owner.
        AccountTest.registerAndLogin("v" + System.nanoTime() + "@example.org", "voter1", "Vic");

        LangDownloadActivity down = Robolectric.buildActivity(LangDownloadActivity.class).setup().get();
        TestServer.waitFor(() -> !down.items.isEmpty());
        // Remembers the default list size, so the refused empty search can be shown to leave the
        // list untouched.
        int listed = down.items.size();
        down.findViewById(R.id.prudence_drawer_btn_3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // empty keyword: no search
        TestServer.idle();
        assertEquals(listed, down.items.size());
        down.findViewById(R.id.prudence_drawer_btn_3).performClick();
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(find).getView()).setText(name.toUpperCase());
        find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> down.items.size() == 1);
        assertEquals(name, ((Map) down.items.get(0)).get("name"));
        assertEquals("1/1", down.pageIndicator.getText().toString());

        // The week button is pressed first. Clearing afterwards and then picking page 1 from the
        // page-indicator dialog means the waitFor below observes a fresh fetch of the week list.
        down.findViewById(R.id.prudence_drawer_btn_1).performClick(); // week
        down.items.clear();
        down.pageIndicator.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // page 1 of the week list
        TestServer.waitFor(() -> !down.items.isEmpty());
        assertTrue(down.items.stream().anyMatch(m -> name.equals(((Map) m).get("name"))));
        // The week list can hold other users' packs, so the row of this run's pack is looked up by
        // name instead of being assumed to be row 0.
        int row = 0;
        while (!name.equals(((Map) down.items.get(row)).get("name"))) row++;

        ShadowAlertDialog.reset();
        ((ListView) down.findViewById(R.id.prudence_drawer_listview)).performItemClick(null, row, 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        // A non-owner sees four buttons in the order given. Children 1 and 2 are the two vote
        // buttons.
        assertEquals(4, buttons.getChildCount()); // apply, like, kick, cancel
        Button like = (Button) buttons.getChildAt(1), kick = (Button) buttons.getChildAt(2);
        // Each vote both raises a toast and changes its own button's label to the same text.
        assertEquals(down.getString(R.string.liked), AccountTest.toastAfter(() -> like.performClick()));
        assertEquals(down.getString(R.string.liked), like.getText().toString());
        assertEquals(down.getString(R.string.disliked), AccountTest.toastAfter(() -> kick.performClick()));
        assertEquals(down.getString(R.string.disliked), kick.getText().toString());
        String votes = TestServer.get("xz_lan_set.php?func=list&start=0&perpage=500");
        // Cuts the server reply from this pack's name up to the next closing brace, which is the
        // rest of its JSON object, so only this pack's counters are checked. For example,
        // ..."name":"pkN","like":1,"kick":1} keeps the text from pkN up to just before the brace.
        votes = votes.substring(votes.indexOf(name), votes.indexOf('}', votes.indexOf(name)));
        assertTrue(votes, votes.contains("\"like\":1") && votes.contains("\"kick\":1"));

        // Logs back in as the owner through the real login screen. Its toast is waited for so that
        // the new login is in place before the own list is fetched again.
        UserLoginActivity login = AccountTest.open(UserLoginActivity.class);
        AccountTest.type(login, R.id.edit_email, owner);
        AccountTest.type(login, R.id.edit_pw, "owner1");
        AccountTest.toastAfter(() -> login.findViewById(R.id.btn_login).performClick());
        down.items.clear();
        down.findViewById(R.id.prudence_drawer_btn_2).performClick();
        TestServer.waitFor(() -> down.items.size() == 1);
        ListView list = down.findViewById(R.id.prudence_drawer_listview);
        // Long-clicking the owner's row opens a delete confirmation. Its positive button deletes
        // the pack, toasts "deleted" and empties the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        String tip = AccountTest.toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(down.getString(R.string.deleted), tip);
        TestServer.waitFor(() -> down.items.isEmpty());
    }
}
