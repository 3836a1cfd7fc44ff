/*
 * Static helpers for building strings and small one-entry or read-only maps.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Joins path and URL pieces, and builds the small annotation maps of the encoders.
 */
public final class PathJoiner {
    private PathJoiner() {
    }

    /**
     * Appends a and b to sb and returns the whole text.
     */
    public static String join(StringBuilder sb, String a, String b) {
        // sb is changed in place, so the caller's builder keeps a and b after the call.
        return sb.append(a).append(b).toString();
    }

    /**
     * A new map holding the one entry key → value.
     */
    public static HashMap mapOf(Object key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * An unmodifiable copy of map.
     */
    public static Map copyOf(HashMap map) {
        // Copying first means later changes to map do not show through the returned view, and the
        // view itself rejects puts.
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
