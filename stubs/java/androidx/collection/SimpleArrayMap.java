package androidx.collection;

import java.util.ArrayList;

/** Stand-in for androidx.collection.SimpleArrayMap (not served): a map that also works by index. */
public class SimpleArrayMap {
    private final ArrayList keys;
    private final ArrayList values;

    public SimpleArrayMap(int capacity) {
        keys = new ArrayList(capacity);
        values = new ArrayList(capacity);
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        return index < 0 ? null : values.get(index);
    }

    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index < 0 ? null : removeAt(index);
    }

    /** The index of the key, or -1. */
    public int indexOfKey(Object key) {
        // Linear equals search giving -1 when absent and indices in insertion order; the library
        // searches sorted hash codes, so its indices follow hash order.
        return keys.indexOf(key);
    }

    /** The value at the index. */
    public Object valueAt(int index) {
        return values.get(index);
    }

    /** Removes the entry at the index; gives its value. */
    public Object removeAt(int index) {
        keys.remove(index);
        return values.remove(index);
    }
}
