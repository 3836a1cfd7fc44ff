/*
 * Drives the account screens end to end in Robolectric against TestServer: each test types into
 * real activity views, clicks buttons, and reads back the toast, the next started activity,
 * dialogs and stored preferences. The static helpers build on each other. open builds and fully
 * sets up an activity, type fills an EditText by id, and toastAfter wraps a click and returns the
 * toast it produced. registerAndLogin uses all three to leave a fresh account logged in. Tests
 * share state through TokenStore and AppHelper preferences, so most of them start with
 * registerAndLogin under the per-instance email, which keeps accounts apart on the one server.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivotro.reader.R;
import com.mivotro.reader.TestServer;

import app.dallator.AppHelper;
import app.dallator.TokenStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the server stand-in: register, log in, the account screen, rename, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static int seq;
    /**
     * JUnit makes a new instance for each test method, so nanoTime gives every test its own
     * address and no test registers an account that already exists.
     */
    final String email = "u" + System.nanoTime() + "@example.org";

    /**
     * Runs before every test so the requests the activities make have a server to reach; it is
     * called once per test, so it is expected to be called repeatedly.
     */
    @Before
    public void server() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Builds the activity and drives it through setup (create, start, resume, visible), so its
     * listeners and any work started in onCreate are in place before the test touches views.
     */
    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Replaces the text of the view with this id; the cast throws ClassCastException if that id is
     * not an EditText in the activity's layout.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the text of the toast the click leads to. The reset clears the last toast first;
     * without it the wait below would pass at once on a toast left by an earlier step and return
     * that stale text. Waiting on the toast rather than on the click also covers replies that
     * arrive later from the server.
     */
    static String toastAfter(Runnable click) throws Exception {
        ShadowToast.reset();
        click.run();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers through the register screen with the mailed code, then logs in through the login screen. */
    static void registerAndLogin(String email, String pw, String nick) throws Exception {
        UserRegisterActivity reg = open(UserRegisterActivity.class);
        type(reg, R.id.edit_email, email);
        // The code must be requested first: mailedCode below reads what the server mailed to this
        // address, and toastAfter waits for the reply, so the code exists before it is read.
        toastAfter(() -> reg.findViewById(R.id.btn_send_code).performClick());
        type(reg, R.id.edit_code, TestServer.mailedCode(email));
        type(reg, R.id.edit_pw, pw);
        type(reg, R.id.edit_pw2, pw);
        type(reg, R.id.edit_name, nick);
        // Registration has to finish, shown by its toast, before the login screen tries the same
        // email and password.
        toastAfter(() -> reg.findViewById(R.id.btn_register).performClick());
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_pw, pw);
        String tip = toastAfter(() -> login.findViewById(R.id.btn_login).performClick());
        // These asserts make the helper fail at once if login did not succeed or did not hand over
        // to UserMainActivity, instead of leaving a later assert in a dependent test to fail.
        assertEquals(login.getString(R.string.tip_login_success), tip);
        assertEquals(UserMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTokenTheLoginScreenOpens() {
        // With the saved token cleared, UserMainActivity has no login, so it must start
        // UserLoginActivity and finish itself instead of showing an account.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "");
        UserMainActivity main = open(UserMainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerLoginShowsAccountRenameAndLogout() throws Exception {
        // The nickname Ada must then appear on the account screen next to the email.
        registerAndLogin(email, "secret1", "Ada");
        UserMainActivity main = open(UserMainActivity.class);
        assertEquals(email, ((TextView) main.findViewById(R.id.edit_email)).getText().toString());
        assertEquals("Ada", ((TextView) main.findViewById(R.id.edit_name)).getText().toString());

        main.findViewById(R.id.btn_rename).performClick();
        // getLatestAlertDialog picks the dialog the click just opened; its content view is a bare
        // EditText, so getView is cast straight to it.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(rename).getView();
        // nanoTime modulo 100000 adds a suffix from 0 to 99999, so the new name differs from Ada
        // and the asserts cannot pass on an old value.
        String grace = "Grace" + (System.nanoTime() % 100000);
        name.setText(grace);
        // Waiting for the toast means the rename reply came back; after that both the label and
        // the KEY_USER_NAME preference must hold the new name.
        toastAfter(() -> rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(grace, ((TextView) main.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(grace, AppHelper.getStringPref(main, "KEY_USER_NAME", ""));

        // Logout asks to confirm with the tip_logout message first; nothing is cleared until the
        // positive button is clicked.
        main.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tip_logout), shadowOf(confirm).getMessage().toString());
        // idle runs what the click posted to the main looper, so the clearing and finishing are
        // done before the asserts read them.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", TokenStore.loadLoginToken(main));
        // The default is x rather than empty, so this passes only when the stored email reads back
        // as empty.
        assertEquals("", AppHelper.getStringPref(main, "KEY_USER_EMAIL", "x"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordFailsAndOffersReset() throws Exception {
        // The account is made with right1, so the later login with wrong1 fails on the password,
        // not on an unknown email.
        registerAndLogin(email, "right1", "Bo");
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_pw, "wrong1");
        String tip = toastAfter(() -> login.findViewById(R.id.btn_login).performClick());
        assertEquals(login.getString(R.string.tip_login_failed), tip);
        // The reset button must be visible after the failure; it is read only after the failure
        // toast, once the screen has reacted.
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.btn_resetpw).getVisibility());
    }

    @Test
    public void backupThenRestoreRewritesThePreferences() throws Exception {
        registerAndLogin(email, "pw2345", "Cy");
        UserMainActivity main = open(UserMainActivity.class);
        // Sets 2 before the backup so the restore has a known value to bring back.
        AppHelper.putStringPref(main, "speak_order", "2");
        String tip = toastAfter(() -> main.findViewById(R.id.btn_backupc).performClick());
        assertEquals(main.getString(R.string.backup_success), tip);
        // Changes the local value to 0 after the backup; the second button must then rewrite it to
        // the backed-up 2.
        AppHelper.putStringPref(main, "speak_order", "0");
        toastAfter(() -> main.findViewById(R.id.btn_uploadc).performClick());
        assertEquals("2", AppHelper.getStringPref(main, "speak_order", ""));
        // After the preferences are rewritten, the token loaded from storage must still equal the
        // one TokenStore.getLoginToken returns.
        assertEquals(TokenStore.loadLoginToken(main), TokenStore.getLoginToken());
    }

    @Test
    public void chatReplyShowsInTheList() throws Exception {
        registerAndLogin(email, "pw3456", "Di");
        ChatActivity chat = open(ChatActivity.class);
        // Rows are counted first so the check does not depend on whatever the chat list already
        // shows.
        int before = chat.adapter.getCount();
        type(chat, R.id.input_text, "what is two plus two");
        chat.sendButton.performClick();
        // The test treats querying turning false as the point where the reply is in the adapter.
        TestServer.waitFor(() -> !chat.querying);
        // Each exchange adds two rows, the question and then the reply, so the reply is at index
        // before + 1 and must start with the assistant's name.
        assertEquals(before + 2, chat.adapter.getCount());
        assertTrue(chat.adapter.getItem(before + 1).startsWith("小智AI助理"));
        // Empty input is refused before anything is sent.
        String tip = toastAfter(() -> chat.sendButton.performClick());
        // This click types nothing new, so it relies on the earlier send having emptied the input
        // field.
        assertEquals("输入内容为空", tip);
    }

    @Test
    public void expiredTokenIsClearedAndSaid() throws Exception {
        // A token the server does not know: the drawer button's request is refused, and the screen
        // must both show expired_toast and clear the saved token.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "stale-token");
        LangDownloadActivity lang = open(LangDownloadActivity.class);
        String tip = toastAfter(() -> lang.findViewById(R.id.prudence_drawer_btn_2).performClick());
        assertEquals(lang.getString(R.string.expired_toast), tip);
        assertEquals("", TokenStore.loadLoginToken(lang));
    }

    @Test
    public void changeEmailAndPasswordThenResetIt() throws Exception {
        registerAndLogin(email, "first1", "Ed");
        UserChangeEmailActivity ce = open(UserChangeEmailActivity.class);
        // The change-email screen must show the current address, the one registerAndLogin logged
        // in with.
        assertEquals(email, ce.getViewText(R.id.et_email_n));
        // Codes go to both addresses, first the old one and then the new one, and the save needs
        // both.
        assertEquals(ce.getString(R.string.user_send_email_success), toastAfter(() -> ce.findViewById(R.id.btn_svc_code_n).performClick()));
        // Prefixing n gives an address that differs from the old one and is still unique to this
        // test.
        String newEmail = "n" + email;
        type(ce, R.id.et_email, newEmail);
        assertEquals(ce.getString(R.string.user_send_email_success), toastAfter(() -> ce.findViewById(R.id.btn_svc_code).performClick()));
        type(ce, R.id.et_email_code, TestServer.mailedCode(email));
        // A made-up code for the new address must be refused first, so the save is shown to check
        // the second code as well.
        type(ce, R.id.et_email_code_n, "000000");
        assertEquals(ce.getString(R.string.user_email_edit_failed), toastAfter(() -> ce.findViewById(R.id.btn_save).performClick()));
        type(ce, R.id.et_email_code_n, TestServer.mailedCode(newEmail));
        assertEquals(ce.getString(R.string.user_email_edit_success), toastAfter(() -> ce.findViewById(R.id.btn_save).performClick()));

        UserChangePasswordActivity cp = open(UserChangePasswordActivity.class);
        type(cp, R.id.et_pw, "first1");
        type(cp, R.id.et_pw_n, "second2");
        // The repeat differs from second2, so the save must stop with the mismatch toast; the
        // matching repeat then succeeds.
        type(cp, R.id.et_pwc_n, "secnod2");
        assertEquals(cp.getString(R.string.tip_passwd_mismatch), toastAfter(() -> cp.findViewById(R.id.btn_save_password).performClick()));
        type(cp, R.id.et_pwc_n, "second2");
        assertEquals(cp.getString(R.string.user_pw_edit_success), toastAfter(() -> cp.findViewById(R.id.btn_save_password).performClick()));

        UserResetPasswordActivity rp = open(UserResetPasswordActivity.class);
        // The reset goes to the new email, which only works if the email change reached the
        // server.
        type(rp, R.id.edit_email, newEmail);
        assertEquals(rp.getString(R.string.tip_sent_ok), toastAfter(() -> rp.findViewById(R.id.btn_send_code).performClick()));
        type(rp, R.id.edit_code, TestServer.mailedCode(newEmail));
        // The new password goes in the field hinted so, and its repeat under it.
        type(rp, R.id.edit_pw2, "third3");
        // The repeat field differs from edit_pw2, giving the mismatch toast; the same pair with
        // matching text then resets.
        type(rp, R.id.edit_pw3, "thrid3");
        assertEquals(rp.getString(R.string.tip_passwd_mismatch), toastAfter(() -> rp.findViewById(R.id.btn_resetpw).performClick()));
        type(rp, R.id.edit_pw3, "third3");
        assertEquals(rp.getString(R.string.tip_passwd_reset_success), toastAfter(() -> rp.findViewById(R.id.btn_resetpw).performClick()));
        // Logging in with the new email and third3 proves that both the email change and the reset
        // password are what the server now holds.
        UserLoginActivity login = open(UserLoginActivity.class);
        type(login, R.id.edit_email, newEmail);
        type(login, R.id.edit_pw, "third3");
        assertEquals(login.getString(R.string.tip_login_success), toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));
    }

    @Test
    public void deleteAccountWithReasonsAndMailedCode() throws Exception {
        registerAndLogin(email, "gone12", "Fay");
        UserMainActivity main = open(UserMainActivity.class);
        main.findViewById(R.id.btn_account_action).performClick();
        // The account action asks first; its positive button leads on to the reasons dialog, and
        // idle lets that dialog be shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // The reasons dialog's view is a group of check boxes followed by a text field; children 0
        // and 3 are ticked and child 6 gets free text.
        android.view.ViewGroup boxes = (android.view.ViewGroup) shadowOf(reasons).getView();
        ((android.widget.CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((android.widget.CheckBox) boxes.getChildAt(3)).setChecked(true);
        ((EditText) boxes.getChildAt(6)).setText("moving on");
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        // With children 0 and 3 ticked, pendingEmail is expected to read 1,4,: the ticked
        // positions counted from one, each followed by a comma.
        assertEquals("1,4,", main.pendingEmail);
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        android.view.ViewGroup form = (android.view.ViewGroup) shadowOf(codeDialog).getView();
        // Child 1 of the code form asks for the code to be mailed; it must be clicked before
        // mailedCode has a code to read.
        assertEquals(main.getString(2131755481), toastAfter(() -> form.getChildAt(1).performClick()));
        ((EditText) form.getChildAt(0)).setText(TestServer.mailedCode(email));
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle();
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        // A right code leads to a last dialog with the coins_info message; confirming it deletes
        // the account, clears the saved token and shows one more dialog.
        assertEquals(main.getString(R.string.coins_info), shadowOf(coins).getMessage().toString());
        toastAfter(() -> coins.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("", TokenStore.loadLoginToken(main));
        assertEquals(main.getString(2131755489), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The page sends the WebView to this address, as its redirect does. */
    static boolean redirect(WebLoginActivity web, android.net.Uri to) {
        // Calls the client's shouldOverrideUrlLoading directly with a request built here as a
        // main-frame GET redirect to the given Uri; the result says whether the client took the
        // load over.
        return shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return to; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
    }

    @Test
    public void webLoginStoresTokenAndGoogleSaysItFailed() throws Exception {
        registerAndLogin(email, "web123", "Gil");
        // Clears the token left by registerAndLogin so the token checked later can only have come
        // from the web login.
        TokenStore.saveLoginToken(RuntimeEnvironment.getApplication(), "");
        UserLoginActivity login = open(UserLoginActivity.class);
        login.findViewById(R.id.btn_switch_web).performClick();
        // The web screen is built from the intent the login screen started for a result, so it
        // gets whatever that intent carries.
        Intent toWeb = shadowOf(login).getNextStartedActivityForResult().intent;
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, toWeb).setup().get();
        // Waits until the web screen has a WebView with a loaded page, whose URL is then replayed
        // against the server.
        TestServer.waitFor(() -> web.webView != null && shadowOf(web.webView).getLastLoadedUrl() != null);
        // What the page does when the user types the e-mail and password into its form.
        String page = TestServer.get(shadowOf(web.webView).getLastLoadedUrl().substring(TestServer.URL.length()) + "?email=" + email + "&password=web123");
        // The reply is a refresh page; the target lies between url=, whose 4 characters the + 4
        // skips, and the quote just before </head>.
        android.net.Uri back = android.net.Uri.parse(page.substring(page.indexOf("url=") + 4, page.indexOf("\"></head>")));
        // A return without a ticket (a cancel on the page) stays on the page.
        assertTrue(redirect(web, android.net.Uri.parse("zhushouwebview://login")));
        assertFalse(web.isFinishing());
        // Redirecting to the real return address lets the client read the login from it; the
        // screen then finishes with the token and email saved.
        redirect(web, back);
        TestServer.waitFor(web::isFinishing);
        assertTrue(TokenStore.loadLoginToken(web).length() > 0);
        assertEquals(email, AppHelper.getStringPref(web, "KEY_USER_EMAIL", ""));

        // Google sign-in is a stand-in: it returns no account, and the screen says the login failed.
        login.findViewById(R.id.btn_glogin).performClick();
        // The result comes back cancelled and without data, which the login screen must report
        // with a toast starting with the failure text.
        Intent toGoogle = shadowOf(login).getNextStartedActivityForResult().intent;
        String tip = toastAfter(() -> shadowOf(login).receiveResult(toGoogle, Activity.RESULT_CANCELED, null));
        assertTrue(tip, tip.startsWith("登录失败"));
    }
}
