/*
 * Password reset by emailed code against xz_login.php: "send_reset" asks the server to send a code
 * for the entered address, then "reset" sends email, code and the hashed new password. Both
 * replies return to result, which tells them apart by the echoed action; a successful reset opens
 * UserLoginActivity and closes this screen.
 */
package com.mivotro.reader.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivotro.reader.R;

import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.StatLogger;
import app.dallator.TokenStore;
import app.messenger.MessengerIpcClient;

import java.util.HashMap;

public class UserResetPasswordActivity extends BaseActivity
{
	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.btn_send_code:
                // Only the email goes with this request.
                String emailAddress2 = getViewText(R.id.edit_email);
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("email", emailAddress2);
                AppHelper.postUnchecked("xz_login.php", "send_reset", params2, this);
				break;
			case R.id.btn_resetpw:
                String emailAddress = getViewText(R.id.edit_email);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", emailAddress);
                params.put("code", getViewText(R.id.edit_code));
                // The new password (edit_pw2) is sent only when edit_pw3 repeats it. edit_pw gets a
                // hint in onCreate but is not read in this class.
                String pw = getViewText(R.id.edit_pw2);
                if (!pw.equals(getViewText(R.id.edit_pw3))) {
                    // A mismatch shows a tip and leaves the switch before anything is posted.
                    tipText(R.string.tip_passwd_mismatch);
                    break;
                }
                String tokenKey = TokenStore.tokenKey;
                // The new password passes through CommonUtils.md5 like on the login form, so the
                // next login sends a matching value.
                params.put("pw", CommonUtils.md5(pw));
                AppHelper.postUnchecked("xz_login.php", "reset", params, this);
				break;
		}
	}

	@Override
	public final void onCreate(final Bundle state)
	{
		super.onCreate(state);
		setTitle(R.string.title_user_reset_password);
		StatLogger.logEvent(2, 0, 8, -1, -1, null, null, null);
		setContentView(R.layout.user_reset_password);
		setViewClick(R.id.btn_send_code);
		// These are the two buttons onClick switches on.
		setViewClick(R.id.btn_resetpw);
        setViewText(R.id.edit_email, getString(R.string.hint_user_email));
        setViewText(R.id.edit_code, getString(R.string.hint_code));
        setViewText(R.id.btn_send_code, getString(R.string.btn_get_code));
        setViewText(R.id.edit_pw, getString(R.string.hint_user_pw));
        setViewText(R.id.edit_pw2, getString(R.string.hint_new_pw));
        setViewText(R.id.edit_pw3, getString(R.string.hint_user_pw3));
        setViewText(R.id.btn_resetpw, getString(R.string.title_user_reset_password));
    }

	@Override
	public final void result(final String json)
	{
        MessengerIpcClient result = CommonUtils.parseResult(json);
        String act = (String) result.buffer;
        switch (act)
        {
            case "send_reset":
                // A status of 0 means success; unlike registration, failure tips here show no
                // result code.
                if (result.resultCount == 0)
                    tipText(getString(R.string.tip_sent_ok));
                else
                    tipText(getString(R.string.tip_sent_failed));
                break;
            case "reset":
                if (result.resultCount == 0)
                {
                    // On success the user is sent to log in again with the new password, and this
                    // screen is closed.
                    tipText(getString(R.string.tip_passwd_reset_success));
                    startActivity(new Intent(this, UserLoginActivity.class));
                    finish();
                }
                else
                    tipText(getString(R.string.tip_passwd_reset_failed));
                break;
        }
	}
}
