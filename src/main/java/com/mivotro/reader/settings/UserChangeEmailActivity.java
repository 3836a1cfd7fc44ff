/*
 * Changes the account email in two steps: each address field can request a verification code, and
 * saving sends the new address with both codes. Every request goes through
 * AppHelper.postAuthorized with an action name. The reply comes back to result, which reads the
 * parsed buffer as that action name to pick the message and treats a resultCount of 0 as success.
 */
package com.mivotro.reader.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivotro.reader.R;

import java.util.HashMap;

import app.messenger.MessengerIpcClient;
import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.StatLogger;

public class UserChangeEmailActivity extends BaseActivity {

	/**
	 * Views registered with setViewClick in onCreate land here and are told apart by id.
	 */
	@Override
	public void onClick(View v) {
		String email, code, code_n;
		HashMap params;
		switch (v.getId()) {
		case R.id.btn_save:
			// change_email sends the new address, the code from et_email_code as code_o and the
			// code from et_email_code_n as code_n.
			email = getViewText(R.id.et_email);
			code = getViewText(R.id.et_email_code);
			code_n = getViewText(R.id.et_email_code_n);
			params = new HashMap();
			params.put("email", email);
			params.put("code_o", code);
			params.put("code_n", code_n);
			AppHelper.postAuthorized("xz_login.php", "change_email",
					params, this);
			break;
		case R.id.btn_svc_code:
			// The address in et_email is sent under send_email_new.
			email = getViewText(R.id.et_email);

			params = new HashMap();
			params.put("email", email);
			AppHelper.postAuthorized("xz_login.php",
					"send_email_new", params, this);
			break;
		case R.id.btn_svc_code_n:
			// The address in et_email_n, first filled from KEY_USER_EMAIL, is sent under
			// send_email_old.
			email = getViewText(R.id.et_email_n);

			params = new HashMap();
			params.put("email", email);
			AppHelper.postAuthorized("xz_login.php",
					"send_email_old", params, this);
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.user_email_edit);
		StatLogger.logEvent(2, 0, 9, -1, -1, null, null, null);

		setContentView(R.layout.activity_user_change_email);
		((EditText) findViewById(R.id.et_email_n)).setText(AppHelper.getStringPref(this,
				"KEY_USER_EMAIL", ""));

		setViewClick(R.id.btn_svc_code_n);
		setViewClick(R.id.btn_svc_code);
		setViewClick(R.id.btn_save);

		setViewText(R.id.et_email_n, getString(R.string.user_email_old));
		setViewText(R.id.et_email_code, getString(R.string.user_email_code_old));

		setViewText(R.id.btn_svc_code_n, getString(R.string.user_svc_email));
		setViewText(R.id.et_email, getString(R.string.user_email_new));
		setViewText(R.id.et_email_code_n, getString(R.string.user_email_code_new));

		setViewText(R.id.btn_svc_code, getString(R.string.user_svc_email_new));

		setViewText(R.id.btn_save, getString(R.string.user_email_edit));
	}

	@Override
	public final void result(String result) {
		MessengerIpcClient entry = CommonUtils.parseResult(result);
		// The buffer is cast to String and switched on, so it must be a non-null string; an
		// unknown action shows nothing.
		switch ((String) entry.buffer) {
		case "change_email":
			if (0 != entry.resultCount) {
				tipText(getString(R.string.user_email_edit_failed));
				return;
			} else {
				tipText(getString(R.string.user_email_edit_success));
			}
			break;
		case "send_email_new":
		// Both code requests share one pair of messages.
		case "send_email_old":
			if (0 != entry.resultCount) {
				tipText(getString(R.string.user_send_email_failed));
				return;
			} else {
				tipText(getString(R.string.user_send_email_success));
			}
			break;
		}
	}
}
