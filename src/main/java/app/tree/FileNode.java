package app.tree;

import storage.DataBlock;

/**
 * A leaf node whose contents sit in data, not in the 128-byte record.
 */
public final class FileNode extends Node {
    public DataBlock data;

    @Override
    public final boolean isContainer() {
        return false;
    }

    public FileNode() {
    }

    public FileNode(byte[] buffer, int index, int recordOffset) {
        super(buffer, index, recordOffset);
    }
}
