/*
 * Two-step sign-up against xz_login.php: "send_register" asks the server to send a code for the
 * entered address, then "register" sends email, code, hashed password and nickname. Both replies
 * come back to result, which tells them apart by the echoed action; a successful register opens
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

public class UserRegisterActivity extends BaseActivity
{
	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.btn_send_code:
                // Only the email goes with this request.
                String emailAddress2 = getViewText(R.id.edit_email).toString();
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("email", emailAddress2);
                AppHelper.postUnchecked("xz_login.php", "send_register", params2, this);
				break;
			case R.id.btn_register:
                String emailAddress = getViewText(R.id.edit_email);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", emailAddress);
                params.put("code", getViewText(R.id.edit_code));
                // edit_pw is sent only when edit_pw2 repeats it.
                String pw = getViewText(R.id.edit_pw);
                if (!pw.equals(getViewText(R.id.edit_pw2))) {
                    // A mismatch shows a tip and leaves the switch before anything is posted.
                    tipText(R.string.tip_passwd_mismatch);
                    break;
                }
                String tokenKey = TokenStore.tokenKey;
                // The password passes through CommonUtils.md5 the same way as on the login form,
                // so a later login sends the same value.
                params.put("pw", CommonUtils.md5(pw));
                params.put("nick", getViewText(R.id.edit_name));
                AppHelper.postUnchecked("xz_login.php", "register", params, this);
				break;
		}
	}

	@Override
	public final void onCreate(final Bundle state)
	{
		super.onCreate(state);
		setTitle(R.string.title_user_register);
		StatLogger.logEvent(2, 0, 7, -1, -1, null, null, null);
		setContentView(R.layout.user_register);
		// These are the two buttons onClick switches on.
		setViewClick(R.id.btn_send_code);
		setViewClick(R.id.btn_register);
        setViewText(R.id.edit_email, getString(R.string.hint_user_email));
        setViewText(R.id.edit_code, getString(R.string.hint_code));
        setViewText(R.id.btn_send_code, getString(R.string.btn_get_code));
        setViewText(R.id.edit_name, getString(R.string.hint_user_name));
        setViewText(R.id.edit_pw, getString(R.string.hint_user_pw));
        setViewText(R.id.edit_pw2, getString(R.string.hint_user_pw2));
        setViewText(R.id.btn_register, getString(R.string.title_user_register));
    }

	@Override
	public final void result(final String json)
	{
        MessengerIpcClient result = CommonUtils.parseResult(json);
        String act = (String) result.buffer;
        switch (act)
        {
            case "send_register":
                // A status of 0 means success; failures append the numeric code, e.g. code 3 shows
                // the failed tip followed by " 3".
                if (result.resultCount == 0)
                    tipText(getString(R.string.tip_sent_ok));
                else
                    tipText(getString(R.string.tip_sent_failed) + " " + result.resultCount);
                break;
            case "register":
                if (result.resultCount == 0)
                {
                    tipText(getString(R.string.tip_register_success));
                    // After registering, the user is sent to log in and this screen is closed.
                    startActivity(new Intent(this, UserLoginActivity.class));
                    finish();
                }
                else
                    tipText(getString(R.string.tip_register_failed) + " " + result.resultCount);
                break;
        }
	}
}
