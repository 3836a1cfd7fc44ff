/*
 * Offers two ways to log in: an email and password form posted to xz_login.php with action
 * "login", and Google sign-in whose ID token is posted with action "login_g". onCreate builds the
 * GoogleSignInClient from the default options plus an ID-token request, onClick launches the
 * matching sign-in intent, and onActivityResult turns the returned extras into a task and posts
 * the token. Server replies come back to result, which switches on the echoed action and stores
 * the login token and names. nickName and userEmail, set when the token is posted, are read back
 * when the "login_g" reply arrives.
 */
package com.mivotro.reader.settings;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInIntents;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ApiOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.mivotro.reader.R;

import app.adapter.ApiClient;
import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.StatLogger;
import app.dallator.TokenStore;
import app.messenger.MessengerIpcClient;
import app.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UserLoginActivity extends BaseActivity
{
    private static final String LOG_TAG = "SignInActivity";
	/**
	 * Request code that ties the intent started in onClick to the first branch of
	 * onActivityResult; the web login uses 1001, so the two results never mix.
	 */
	private static final int RC_SIGN_IN = 1000;
    /**
     * Built once in onCreate; onClick reads its options, context and implementation mode to build
     * the sign-in intent, so it must exist before any click.
     */
    public GoogleSignInClient signInClient;
	/**
	 * Display name and email of the last Google account whose ID token was posted; result stores
	 * them when the "login_g" reply arrives, and they stay null until then.
	 */
	public String nickName;
	public String userEmail;
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN)
		{
            Logger logger = SignInIntents.LOGGER;
            Status fallbackStatus = Status.RESULT_INTERNAL_ERROR;
            GoogleSignInResult signInResult;
            // Rebuilds a GoogleSignInResult from the intent extras: a null intent gives an
            // internal error, an intent without an account keeps its own status (or the internal
            // error if it has none), and an account always counts as success.
            if (data == null)
                signInResult = new GoogleSignInResult(null, fallbackStatus);
            else
            {
                Status statusExtra = data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount accountExtra = data.getParcelableExtra("googleSignInAccount");
                if (accountExtra == null)
                    signInResult = new GoogleSignInResult(null, statusExtra != null ? statusExtra : fallbackStatus);
                else
                    signInResult = new GoogleSignInResult(accountExtra, Status.RESULT_SUCCESS);
            }
			Status status = signInResult.status;
			GoogleSignInAccount account = signInResult.account;
			Task<GoogleSignInAccount> task;
			// A status code of zero or less with an account becomes a completed task; anything
			// else becomes a failed task whose ApiException carries the status, so getResult below
			// rethrows it and the catch handles every failure alike. E.g. a code of 7 with no
			// account reaches the catch and the toast shows 7.
			if (status.statusCode <= 0 && account != null)
                task = Tasks.forResult(account);
			else
                task = Tasks.forException(Preconditions.fromStatus(status));
			try
			{
                GoogleSignInAccount googleSignInAccount = task.getResult(ApiException.class);
                String id = googleSignInAccount.id;
                String id_token = googleSignInAccount.idToken;
                String dispName = googleSignInAccount.displayName;
                String email = googleSignInAccount.email;

                Log.d(LOG_TAG, "signInResult: success! Id: " + id);
                Log.d(LOG_TAG, "Email: " + email);
                Log.d(LOG_TAG, "DisplayName: " + dispName);
                // Without an ID token nothing is posted and nickName and userEmail keep their old
                // values, so the only trace is the log line.
                if (id_token != null)
                {
                    Log.d(LOG_TAG, "ID Token received.");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("nick", dispName);
                    params.put("id_token", id_token);
                    // Email, display name and token go as plain params; the reply comes back
                    // through result with action "login_g".
                    AppHelper.postUnchecked("xz_login.php", "login_g", params, this);
                    nickName = dispName;
                    userEmail = email;
                }
                else
                    Log.d(LOG_TAG, "ID Token is null.");
            }
			catch (final ApiException e)
			{
				Status s = e.status;
				Log.w(LOG_TAG, "signInResult: failed code=" + s.statusCode + s.statusMessage);
				// The toast shows the numeric status code after a fixed prefix.
				Toast.makeText(UserLoginActivity.this, "登录失败: " + s.statusCode, Toast.LENGTH_SHORT).show();
			}
		}
		// A cancelled web login closes this screen as well; every other result code shows the
		// login-failed tip and leaves the form open.
		if (requestCode == 1001)
		{
			if (resultCode == RESULT_CANCELED)
				finish();
			else
				Toast.makeText(UserLoginActivity.this, R.string.tip_login_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onCreate(final Bundle state)
	{
		super.onCreate(state);
		setTitle(R.string.btn_login);
		StatLogger.logEvent(2, 0, 6, -1, -1, null, null, null);
		setContentView(R.layout.user_login);
		// Registers this activity as the click handler for the five buttons that onClick switches
		// on.
		setViewClick(R.id.btn_login);
		setViewClick(R.id.btn_register);
		setViewClick(R.id.btn_resetpw);
		setViewClick(R.id.btn_glogin);
		setViewClick(R.id.btn_switch_web);
		setViewText(R.id.edit_email, getString(R.string.hint_user_email));
		setViewText(R.id.edit_pw, getString(R.string.hint_user_pw));
		setViewText(R.id.btn_login, getString(R.string.btn_login));
		setViewText(R.id.btn_resetpw, getString(R.string.title_reset_password));
		setViewText(R.id.btn_register, getString(R.string.title_register));
		
		// Builds sign-in options from the default ones, requesting an ID token for the server client id.
		GoogleSignInOptions defaultOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

		new HashSet();
		new HashMap();
		Preconditions.checkNotNull(defaultOptions);
		// Copies each field of the default options so they can be passed unchanged into the
		// rebuilt options below, with only the scopes, ID-token request and client id changed.
		HashSet hashSet = new HashSet(defaultOptions.scopes);
        boolean forceCodeFlag = defaultOptions.forceCodeForRefreshToken;
        boolean offlineAccess = defaultOptions.offlineAccess;
        String serverClientId = defaultOptions.serverClientId;
        Account account = defaultOptions.account;
        String hostedDomain = defaultOptions.hostedDomain;
        HashMap extensions = GoogleSignInOptions.extensionMap(defaultOptions.extensions);
        String calleePackage = defaultOptions.logSessionId;

        final String clientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        
        Preconditions.checkNotEmpty(clientId);
        boolean requestIdToken = true;
        // Fails fast if the defaults already name a different server client id; a null or equal
        // one passes.
        Preconditions.checkArgument("two different server client ids provided", serverClientId == null || serverClientId.equals(clientId));

        
        hashSet.add(GoogleSignInOptions.SCOPE_PROFILE);
        
        // SCOPE_GAMES_LITE is dropped whenever SCOPE_GAMES is present, so the two
        // are never passed together.
        if (hashSet.contains(GoogleSignInOptions.SCOPE_GAMES))
        {
            Scope scope = GoogleSignInOptions.SCOPE_GAMES_LITE;
            if (hashSet.contains(scope))
            {
                hashSet.remove(scope);
            }
        }
        

        // SCOPE_PROFILE was just added, so the set is never empty here and SCOPE_OPENID is always
        // added.
        if(account == null || !hashSet.isEmpty())
        {
            hashSet.add(GoogleSignInOptions.SCOPE_OPENID);
        }

        // Version 3 options from the merged scope list, with requestIdToken set so the returned
        // account carries the idToken read in onActivityResult.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions(3, new ArrayList(hashSet), account, requestIdToken, forceCodeFlag, offlineAccess, clientId, hostedDomain, extensions, calleePackage);

        
        ApiExceptionMapper mapper = new ApiExceptionMapper(5);
        Api api = Auth.GOOGLE_SIGN_IN_API;
        
        signInClient = new GoogleSignInClient(this, api, googleSignInOptions, mapper);
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.btn_login:
				// The email is sent as typed, with no empty check; the password is put in the
				// params only after passing through CommonUtils.md5.
				String emailAddress = getViewText(R.id.edit_email);
				String pw = getViewText(R.id.edit_pw);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", emailAddress);
                String tokenKey = TokenStore.tokenKey;
                params.put("pw", CommonUtils.md5(pw));
                AppHelper.postUnchecked("xz_login.php", "login", params, this);
				break;
			case R.id.btn_register:
				startActivity(new Intent(this, UserRegisterActivity.class));
				break;
			case R.id.btn_resetpw:
				startActivity(new Intent(this, UserResetPasswordActivity.class));
				break;
			case R.id.btn_switch_web:
                startActivityForResult(new Intent(this, WebLoginActivity.class), 1001);
				break;
			case R.id.btn_glogin:
			{
				// Picks the sign-in intent that matches the client's implementation mode.
				GoogleSignInClient client = signInClient;
				ApiOptions apiOptions = client.apiOptions;
				Context context = client.context;
				// implementation() minus one picks the branch: index 2 gets the fallback action,
				// index 3 gets the intent as built, any other value gets the no-implementation
				// action. E.g. implementation 4 gives index 3 and the plain intent.
				int implementation = client.implementation();
				int implementationIndex = implementation - 1;
				Intent signInIntent;
				if (implementationIndex != 2)
				{
					if (implementationIndex != 3)
					{
						GoogleSignInOptions options = (GoogleSignInOptions) apiOptions;
						SignInIntents.LOGGER.d("getNoImplementationSignInIntent()");
						signInIntent = SignInIntents.signInIntent(context, options);
						signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
					}
					else
						signInIntent = SignInIntents.signInIntent(context, (GoogleSignInOptions) apiOptions);
				}
				else
				{
					GoogleSignInOptions options = (GoogleSignInOptions) apiOptions;
					SignInIntents.LOGGER.d("getFallbackSignInIntent()");
					signInIntent = SignInIntents.signInIntent(context, options);
					signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
				}
				// The outcome comes back to onActivityResult under RC_SIGN_IN.
				startActivityForResult(signInIntent, RC_SIGN_IN);
				break;
			}
		}
	}
	


	@Override
	public final void result(final String json)
	{
        // The parsed reply carries the echoed action in buffer, a status in resultCount where 0
        // means success, the session token in sessionTag and the server's user name in listener.
        MessengerIpcClient result = CommonUtils.parseResult(json);
        String act = (String) result.buffer;
        switch (act)
        {
            case "login":
                if (result.resultCount == 0)
                {
                    TokenStore.saveLoginToken(this, (String) result.sessionTag);
                    // The email is read back from the form rather than the reply, so the field
                    // must still hold what was sent.
                    AppHelper.putStringPref(this, "KEY_USER_EMAIL", getViewText(R.id.edit_email));
                    AppHelper.putStringPref(this, "KEY_USER_NAME", (String) result.listener);
                    tipText(getString(R.string.tip_login_success));
                    startActivity(new Intent(this, UserMainActivity.class));
                    finish();
                }
                else
                {
                    tipText(getString(R.string.tip_login_failed));
                    setViewVisible(R.id.btn_resetpw);
                }
                break;
            case "login_g":
                if (result.resultCount == 0)
                {
                    TokenStore.saveLoginToken(this, (String) result.sessionTag);
                    // For Google login the email comes from userEmail, set in onActivityResult,
                    // not from the form.
                    AppHelper.putStringPref(this, "KEY_USER_EMAIL", userEmail);
                    AppHelper.putStringPref(this, "KEY_USER_NAME", (String) result.listener);
                    tipText(getString(R.string.tip_login_success));
					// An empty server name is replaced by the Google display name, both in
					// preferences and on the server through an authorized "setname" call whose
					// reply goes to an ApiClient instead of this activity.
					if (TextUtils.isEmpty((String) result.listener))
					{
                        String disp = nickName;
                        AppHelper.putStringPref(this, "KEY_USER_NAME", disp);
						ApiClient handler = new ApiClient(this, disp, 6, false);
						HashMap<String, String> params2 = new HashMap<String, String>();
						params2.put("name", disp);
						AppHelper.postAuthorized("xz_score.php", "setname", params2, handler);
					}
					// Hands off after 100 ms to a TaskRunnable built with 10 and this activity;
					// unlike the form login branch, no activity is started or finished here.
					new Handler().postDelayed(new TaskRunnable(10, this), 100L);
                }
                else
                {
                    tipText(getString(R.string.tip_login_failed));
                    setViewVisible(R.id.btn_resetpw);
                }
                break;
        }
	}
}
