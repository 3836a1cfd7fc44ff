package n;

import java.util.ArrayList;

/** Stand-in for a minified androidx SimpleArrayMap (not served): a map that also works by index. */
public class j_2 {
    private final ArrayList keys;
    private final ArrayList values;

    public j_2(int capacity) {
        keys = new ArrayList(capacity);
        values = new ArrayList(capacity);
    }

    public Object get(Object key) {
        int index = e(key);
        return index < 0 ? null : values.get(index);
    }

    public Object put(Object key, Object value) {
        int index = e(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public Object remove(Object key) {
        int index = e(key);
        return index < 0 ? null : h(index);
    }

    /** The index of the key, or -1. */
    public int e(Object key) {
        return keys.indexOf(key);
    }

    /** The value at the index. */
    public Object j(int index) {
        return values.get(index);
    }

    /** Removes the entry at the index; gives its value. */
    public Object h(int index) {
        keys.remove(index);
        return values.remove(index);
    }
}
