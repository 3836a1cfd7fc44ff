/*
 * Account screen shown only while a login token is stored; without one, onCreate opens
 * UserLoginActivity and finishes. It fills the email and name from preferences written at login,
 * then onClick routes each button: logout and the account action confirm through dialogs handled
 * by UserMainDialogListener, rename through NameEditDialogListener, password and email changes
 * through their own activities. Settings backup and restore are authorized posts to
 * xz_config_backup.php whose replies go to CallbackDispatcher or UserResultHandler rather than to
 * this class.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivotro.reader.R;

import app.dallator.AppHelper;
import app.dallator.StatLogger;
import app.dallator.TokenStore;
import app.camera.CallbackDispatcher;
import app.camera.UserResultHandler;
import app.util.DialogUtils;
import app.listeners.NameEditDialogListener;
import app.listeners.UserMainDialogListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMainActivity extends BaseActivity
{

	/**
	 * Current display name, loaded in onCreate and used to prefill the rename box.
	 */
	public String userName;
	public String pendingEmail;
	public String pendingName;
	public static int pageIndex;
	public static int flag;

	/**
	 * Adds a checkbox with the high-emphasis text colour to lay and returns it so the caller can
	 * read or set its state.
	 */
	public final CheckBox addCheckBox(LinearLayout lay, LinearLayout.LayoutParams param, String text)
	{
		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setText(text);
        checkBox.setTextColor(getResources().getColor(R.color.text_color_high));
        lay.addView(checkBox, param);
        return checkBox;
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.btn_account_action:
				new AlertDialog.Builder(this)
				.setTitle(R.string.title_account_action)
				.setPositiveButton(R.string.pos_ok, new UserMainDialogListener(this, 1))
				.setNegativeButton(R.string.neg_cancel, null)
				.create()
				.show();
				break;
			case R.id.btn_logout:
			{
				new AlertDialog.Builder(getActivity())
				.setMessage(R.string.tip_logout)
				.setPositiveButton(R.string.pos_yes, new UserMainDialogListener(this, 0))
				.setNegativeButton(R.string.neg_no, null)
				.create()
				.show();
				break;
			}
			case R.id.btn_changepw:
				startActivity(new Intent(this, UserChangePasswordActivity.class));
				break;
			case R.id.btn_change_email:
				startActivity(new Intent(this, UserChangeEmailActivity.class));
				break;
			case R.id.btn_rename:
			{
				// The edit box is handed to the listener so the OK handler can read the typed
				// name.
				final EditText txtNick = new EditText(getActivity());
				txtNick.setText(userName);
				DialogUtils.showWithNegativeButton(new AlertDialog.Builder(getActivity())
				.setTitle(R.string.hint_user_name)
				.setView(txtNick)
				.setPositiveButton(R.string.pos_ok, new NameEditDialogListener(this, txtNick, 0)), 
				R.string.neg_cancel, null);
				break;
			}
			case R.id.btn_uploadc:
                // Action "loadc" is sent with an empty map; the reply goes to a UserResultHandler
                // bound to this activity.
                final HashMap<String, String> emptyParams = new HashMap<>();
                AppHelper.postAuthorized("xz_config_backup.php", "loadc", emptyParams, new UserResultHandler(this, 0));
				break;
			case R.id.btn_backupc:
			{
                BaseActivity context = getActivity();
                // Loads the labels once if the shared AppHelper.labelConfig is still null, so a
                // first backup includes them too.
                if (AppHelper.labelConfig == null)
                    AppHelper.loadLabels(context);
                JSONObject labelConfigCache = AppHelper.labelConfig;

                SharedPreferences sp = AppHelper.getPrefs(this);
                Map<String, ?> prefsMap = sp.getAll();

                // Every stored preference is wrapped as is into one JSONObject.
                JSONObject settingsCache = new JSONObject(prefsMap);
                JSONObject all = new JSONObject();
                // Payload shape is {"ver":1,"settings":{...},"labels":{...}}; a JSONException is
                // only printed, and whatever was put before it is still sent.
                try
                {
                    all.put("ver", 1);
                    all.put("settings", settingsCache);
                    all.put("labels", labelConfigCache);
                }
                catch (final JSONException e)
                {
                    e.printStackTrace();
                }

				HashMap<String, String> params = new HashMap<String, String>();
				// The JSON text passes through AppHelper.compressToHex, so it travels as one
				// string param named "configs".
				params.put("configs", AppHelper.compressToHex(all.toString()));
				AppHelper.postAuthorized("xz_config_backup.php", "savec", params, new CallbackDispatcher(0, this));
				break;
			}
		}
	}

	public static final int initialState = 0;
	@Override
	public final void onCreate(final Bundle state)
	{
		super.onCreate(state);
		StatLogger.logEvent(2, 0, 5, -1, -1, null, null, null);
		setContentView(R.layout.user_main);

		// An empty or missing token means not logged in: go to the login screen and return so none
		// of the setup below runs.
		final String loginToken = TokenStore.loadLoginToken(this);
		if (TextUtils.isEmpty(loginToken))
		{
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}

		// Reads the KEY_USER_EMAIL and KEY_USER_NAME preferences that UserLoginActivity writes on
		// success; both fall back to an empty string.
		setViewText(R.id.edit_email, AppHelper.getStringPref(this, "KEY_USER_EMAIL", ""));

        String userName = AppHelper.getStringPref(this, "KEY_USER_NAME", "");
		setViewText(R.id.edit_name, userName);
		this.userName = userName;

		setViewClick(R.id.btn_account_action);
		setViewClick(R.id.btn_logout);
		setViewClick(R.id.btn_changepw);
		setViewClick(R.id.btn_rename);
		setViewClick(R.id.btn_change_email);
		setViewClick(R.id.btn_backupc);
		setViewClick(R.id.btn_uploadc);
        setViewText(R.id.title_email, getString(R.string.title_user_email));
        setViewText(R.id.title_name, getString(R.string.title_user_name));
        setViewText(R.id.btn_account_action, getString(R.string.title_account_action));
        setViewText(R.id.btn_logout, getString(R.string.btn_logout));
        setViewText(R.id.btn_changepw, getString(R.string.btn_changepw));
        setViewText(R.id.btn_uploadc, getString(R.string.dlg_btn_upload));
        setViewText(R.id.btn_backupc, getString(R.string.dlg_btn_backup));
        setViewText(R.id.btn_rename, getString(R.string.btn_rename));
        setViewText(R.id.btn_change_email, getString(R.string.btn_change_email));
    }

}
