package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.common.logging.Logger;

/**
 * Stand-in for the Google sign-in intent helper (not served): the intent opens the stand-in sign-in
 * screen, which answers at once that nobody signed in.
 */
public final class SignInIntents {
    public static final Logger LOGGER = new Logger("GoogleSignInCommon");

    private SignInIntents() {
    }

    public static Intent signInIntent(Context context, GoogleSignInOptions options) {
        // Options are ignored here; Play services passes them to the sign-in screen.
        return new Intent(context, SignInHubActivity.class).setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
