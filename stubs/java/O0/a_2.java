package O0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Stand-in for the Google sign-in client (not served): holds its context, API and options. There
 * is no Play services implementation on the device, and c() says so.
 */
public final class a_2 {
    /** Implementation mode: no sign-in implementation available. */
    public static final int NO_IMPLEMENTATION = 1;

    public final Context a;
    public final A.i_2 b;
    public final C2.f c;
    public final S0.b_2 d;

    public a_2(Activity activity, A.i_2 api, GoogleSignInOptions options, C2.f mapper) {
        a = activity;
        b = api;
        c = mapper;
        d = options;
    }

    public int c() {
        return NO_IMPLEMENTATION;
    }
}
