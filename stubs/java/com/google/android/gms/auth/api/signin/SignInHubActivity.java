package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Google sign-in screen (Play services is not served): it signs nobody in and
 * finishes at once with a "sign-in cancelled" status (12501) and no account.
 */
public final class SignInHubActivity extends Activity {
    public static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setResult(RESULT_CANCELED, new Intent().putExtra("googleSignInStatus",
                new Status(SIGN_IN_CANCELLED, "Google sign-in is not available")));
        finish();
    }
}
