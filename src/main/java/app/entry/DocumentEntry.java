/*
 * Marker for a stream entry; its property must be a FileNode, because DocumentInputStream casts it
 * to one.
 */
package app.entry;

import app.tree.FileNode;

/**
 * A stream entry; its bytes are in the FileNode's data.
 */
public final class DocumentEntry extends Entry {
    public DocumentEntry(FileNode node) {
        super(node);
    }
}
