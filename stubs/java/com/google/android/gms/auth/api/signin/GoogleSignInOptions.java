package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.ApiOptions;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for Google sign-in options (not served): the requested scopes, account and flags,
 * kept as given.
 */
public class GoogleSignInOptions implements ApiOptions {
    public static final Scope SCOPE_PROFILE = new Scope("profile");
    public static final Scope SCOPE_OPENID = new Scope("openid");
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    /** The default options: basic profile only. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(3, scopes(SCOPE_PROFILE), null, false, false, false,
            null, null, new HashMap(), null);

    public final int versionCode;
    public final ArrayList<Scope> scopes;
    public final Account account;
    public final boolean idTokenRequested;
    public final boolean forceCodeForRefreshToken;
    public final boolean offlineAccess;
    public final String serverClientId;
    public final String hostedDomain;
    public final ArrayList extensions;
    public final String logSessionId;

    public GoogleSignInOptions(int version, ArrayList scopes, Account account, boolean idTokenRequested,
            boolean forceCodeForRefreshToken, boolean offlineAccess, String serverClientId, String hostedDomain,
            HashMap extensions, String logSessionId) {
        versionCode = version;
        this.scopes = new ArrayList<Scope>(scopes);
        this.account = account;
        this.idTokenRequested = idTokenRequested;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.offlineAccess = offlineAccess;
        this.serverClientId = serverClientId;
        this.hostedDomain = hostedDomain;
        this.extensions = new ArrayList(extensions.values());
        this.logSessionId = logSessionId;
    }

    private static ArrayList scopes(Scope scope) {
        ArrayList list = new ArrayList();
        list.add(scope);
        return list;
    }

    /** The extension list as a map keyed by position. */
    public static HashMap extensionMap(ArrayList extensions) {
        HashMap map = new HashMap();
        if (extensions != null) {
            for (int idx = 0; idx < extensions.size(); idx++) {
                // Keys are list positions here; Play services keys each extension by its type.
                map.put(idx, extensions.get(idx));
            }
        }
        return map;
    }

    /** Options read back from their stored JSON form. */
    public static GoogleSignInOptions fromJson(String json) throws JSONException {
        // A null or empty string throws here, whereas Play services returns null options for it.
        JSONObject o = new JSONObject(json);
        ArrayList list = new ArrayList();
        JSONArray array = o.optJSONArray("scopes");
        for (int idx = 0; array != null && idx < array.length(); idx++) {
            list.add(new Scope(array.getString(idx)));
        }
        String name = o.optString("accountName", null);
        return new GoogleSignInOptions(3, list, name == null ? null : new Account(name, "com.google"),
                o.optBoolean("idTokenRequested"), o.optBoolean("forceCodeForRefreshToken"),
                o.optBoolean("serverAuthRequested"), o.optString("serverClientId", null),
                o.optString("hostedDomain", null), new HashMap(), null);
    }
}
