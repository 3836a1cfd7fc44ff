package P0;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

/**
 * Stand-in for the Google sign-in intent helper (not served): the intent opens the stand-in sign-in
 * screen, which answers at once that nobody signed in.
 */
public final class h_2 {
    public static final A.d_2 a = new A.d_2("GoogleSignInCommon");

    private h_2() {
    }

    public static Intent a(Context context, GoogleSignInOptions options) {
        return new Intent(context, SignInHubActivity.class).setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
