/*
 * Changes the account password: the old and new passwords are MD5-hashed and posted as change_pw,
 * and result reports the server's reply.
 */
package com.mivotro.reader.settings;

import android.os.Bundle;
import android.view.View;

import com.mivotro.reader.R;

import java.util.HashMap;

import app.messenger.MessengerIpcClient;
import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.StatLogger;
import app.dallator.TokenStore;

public class UserChangePasswordActivity extends BaseActivity {

	@Override
	public void onClick(View v) {
		String pw, pwn;
		switch (v.getId()) {
		case R.id.btn_save_password:
			pw = getViewText(R.id.et_pw);
			pwn = getViewText(R.id.et_pw_n);
			// The new password is sent only when et_pwc_n repeats it.
			if (!pwn.equals(getViewText(R.id.et_pwc_n))) {
				tipText(R.string.tip_passwd_mismatch);
				break;
			}
			HashMap params = new HashMap();
			String manufacturer = TokenStore.manufacturer;
			// Only the hashes are sent: pw_n carries the new password and pw the old one.
			params.put("pw_n", CommonUtils.md5(pwn));
			params.put("pw", CommonUtils.md5(pw));
			AppHelper.postAuthorized("xz_login.php",
					"change_pw", params, this);
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.user_pw_edit);
		StatLogger.logEvent(2, 0, 10, -1, -1, null, null, null);

		setContentView(R.layout.activity_user_change_password);
		setViewClick(R.id.btn_save_password);

		setViewText(R.id.et_pw, getString(R.string.user_pw_old));
		setViewText(R.id.et_pw_n, getString(R.string.user_pw_new));
		setViewText(R.id.et_pwc_n, getString(R.string.user_pw_new_confirm));
		setViewText(R.id.btn_save_password, getString(R.string.user_pw_save));
	}

	@Override
	public final void result(String result) {
		MessengerIpcClient entry = CommonUtils.parseResult(result);
		// A resultCount of 0 means success; any other action name is ignored.
		switch ((String) entry.buffer) {
		case "change_pw":
			if (0 != entry.resultCount) {
				tipText(getString(R.string.user_pw_edit_failed));
			} else {
				tipText(getString(R.string.user_pw_edit_success)
						);
			}
			break;
		}
	}
}
