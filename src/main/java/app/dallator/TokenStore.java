/*
 * Keeps the login token in a static field backed by a string preference, so reads after the first
 * skip the preference lookup. getLoginToken loads lazily through the application instance.
 * saveLoginToken writes the preference and then the cache, so both hold the same value after it
 * returns.
 */
package app.dallator;

import android.content.Context;
import android.os.Build;

import com.mivotro.reader.TalkBackApplication;

/**
 * The login token the server hands out, kept in the preferences under KEY_LOGIN_TOKEN and cached
 * here ("" when logged out).
 */
public final class TokenStore {
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
    public static final String tokenKey = "KEY_LOGIN_TOKEN";
    /**
     * null means not loaded yet, which is distinct from "", meaning loaded and logged out.
     */
    private static String loginToken;

    private TokenStore() {
    }

    public static String getLoginToken() {
        if (loginToken == null) {
            // Needs TalkBackApplication.instance to be set already; this first call fills the
            // cache.
            return loadLoginToken(TalkBackApplication.instance);
        }
        return loginToken;
    }

    public static String loadLoginToken(Context context) {
        // Also refreshes the cache, so a later getLoginToken returns this value without reading
        // the preference again.
        loginToken = AppHelper.getStringPref(context, tokenKey, "");
        return loginToken;
    }

    public static void saveLoginToken(Context context, String token) {
        AppHelper.putStringPref(context, tokenKey, token);
        loginToken = token;
    }
}
