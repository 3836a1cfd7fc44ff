/*
 * Base of both entry kinds, linking an entry to its tree Node; the field is public and may be
 * reassigned.
 */
package app.entry;

import app.tree.Node;

/**
 * A named entry of a compound file, over its directory record.
 */
public class Entry {
    public Node property;

    public Entry(Node property) {
        this.property = property;
    }
}
