package com.google.android.gms.internal.measurement;

import e4.s_2;

/** Stand-in for the minified OkHttp media-type parser bundled under this name (not served). */
public final class E1_2 {
    private E1_2() {
    }

    /** Parses "type/subtype; charset=x"; throws IllegalArgumentException when malformed. */
    public static s_2 p(String s) {
        String[] parts = s.split(";");
        String[] ts = parts[0].trim().split("/");
        if (ts.length != 2 || ts[0].isEmpty() || ts[1].isEmpty()) {
            throw new IllegalArgumentException("No subtype found for: \"" + s + '"');
        }
        String charset = null;
        for (int k = 1; k < parts.length; k++) {
            String p = parts[k].trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase("charset")) {
                charset = p.substring(eq + 1).trim().replace("\"", "");
            }
        }
        return new s_2(s, ts[0].toLowerCase(), ts[1].toLowerCase(), charset);
    }
}
