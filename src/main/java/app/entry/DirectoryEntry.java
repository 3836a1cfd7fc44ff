/*
 * Directory node of an entry tree, mapping child names to their entries; the map is public and
 * filled by its users.
 */
package app.entry;

import app.tree.Node;

import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * A storage entry: its children by name.
 */
public final class DirectoryEntry extends Entry {
    /**
     * Keys are exact names, so lookups are case-sensitive.
     */
    public final HashMap<String, Entry> entries = new HashMap<String, Entry>();

    public DirectoryEntry(Node property) {
        super(property);
    }

    public Entry getEntry(String name) throws FileNotFoundException {
        Entry e = entries.get(name);
        // A missing name throws instead of returning null; looking up "x" fails with: No entry
        // named "x".
        if (e == null)
            throw new FileNotFoundException("No entry named \"" + name + "\"");
        return e;
    }
}
