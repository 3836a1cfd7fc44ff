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
    public static final Scope m = new Scope("profile");
    public static final Scope n = new Scope("openid");
    public static final Scope o = new Scope("https://www.googleapis.com/auth/games_lite");
    public static final Scope p = new Scope("https://www.googleapis.com/auth/games");
    /** The default options: basic profile only. */
    public static final GoogleSignInOptions l = new GoogleSignInOptions(3, scopes(m), null, false, false, false,
            null, null, new HashMap(), null);

    public final int a;
    public final ArrayList<Scope> c;
    public final Account d;
    public final boolean e;
    public final boolean f;
    public final boolean g;
    public final String h;
    public final String i;
    public final ArrayList j;
    public final String k;

    public GoogleSignInOptions(int version, ArrayList scopes, Account account, boolean idTokenRequested,
            boolean forceCodeForRefreshToken, boolean offlineAccess, String serverClientId, String hostedDomain,
            HashMap extensions, String logSessionId) {
        a = version;
        c = new ArrayList<Scope>(scopes);
        d = account;
        e = idTokenRequested;
        f = forceCodeForRefreshToken;
        g = offlineAccess;
        h = serverClientId;
        i = hostedDomain;
        j = new ArrayList(extensions.values());
        k = logSessionId;
    }

    private static ArrayList scopes(Scope scope) {
        ArrayList list = new ArrayList();
        list.add(scope);
        return list;
    }

    /** The extension list as a map keyed by position. */
    public static HashMap c(ArrayList extensions) {
        HashMap map = new HashMap();
        if (extensions != null) {
            for (int idx = 0; idx < extensions.size(); idx++) {
                map.put(idx, extensions.get(idx));
            }
        }
        return map;
    }

    /** Options read back from their stored JSON form. */
    public static GoogleSignInOptions b(String json) throws JSONException {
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
