package q0;

import org.json.JSONObject;

/** Stand-in for a minified Firebase Crashlytics settings internal (not served): the settings cache file and the settings parser. */
public class u_2 {
    /** The cache file. */
    public Object c;

    /** The settings in the JSON; without an expiry they expire in an hour. */
    public s2.b_2 c(JSONObject json) {
        return new s2.b_2(json.optLong("expires_at", System.currentTimeMillis() + 3600000L));
    }
}
