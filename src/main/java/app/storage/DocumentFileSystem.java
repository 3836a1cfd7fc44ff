/*
 * Builds a tree of DirectoryEntry and DocumentEntry objects from property nodes and serves streams
 * by name from the root. Each stream's bytes are read eagerly during the walk. propertyTable and
 * documents must be set before use. getRoot lazily wraps the table's first node, and
 * processProperties appends each stream's data to documents.
 */
package app.storage;

import app.block.BlockList;
import app.entry.DirectoryEntry;
import app.entry.DocumentEntry;
import app.entry.DocumentInputStream;
import app.entry.Entry;
import app.tree.ContainerNode;
import app.tree.FileNode;
import app.tree.Node;
import app.tree.NodeTree;

import storage.DataBlock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The directory of a compound file, with the bytes of each stream read from its blocks.
 */
public final class DocumentFileSystem {
    public NodeTree propertyTable;
    public ArrayList documents;
    public DirectoryEntry rootEntry;

    public DirectoryEntry getRoot() {
        if (rootEntry == null)
            rootEntry = new DirectoryEntry((Node) propertyTable.nodes.get(0));
        return rootEntry;
    }

    /**
     * Adds the children to parent (null = the root), reading each stream from the small blocks
     * when it is under 4096 bytes, else from the big blocks.
     */
    public void processProperties(BlockList small, BlockList big, Iterator<Node> children,
            DirectoryEntry parent) throws IOException {
        // A null parent stands for the root, so the first call may pass null.
        DirectoryEntry dir = parent == null ? getRoot() : parent;
        while (children.hasNext()) {
            Node node = children.next();
            if (node.isContainer()) {
                DirectoryEntry sub = new DirectoryEntry(node);
                dir.entries.put(node.name, sub);
                // The walk is depth-first: each subdirectory is filled completely before its later
                // siblings are visited.
                processProperties(small, big, ((ContainerNode) node).children.iterator(), sub);
            } else {
                FileNode file = (FileNode) node;
                BlockList list = file.isSmall() ? small : big;
                // An empty stream owns no blocks, whatever its start field says.
                int start = file.streamSizeField.value == 0 ? -2 : file.startBlockField.value;
                // Each stream's blocks are fetched here, so the whole file is read during this
                // walk. The declared size goes with the blocks.
                file.data = new DataBlock(list.fetchBlocks(start), file.streamSizeField.value);
                documents.add(file.data);
                dir.entries.put(node.name, new DocumentEntry(file));
            }
        }
    }

    public DocumentInputStream createDocumentInputStream(String name) throws IOException {
        Entry e = getRoot().getEntry(name);
        // Any result that is not a DocumentEntry, including a directory or null, raises
        // FileNotFoundException.
        if (!(e instanceof DocumentEntry))
            throw new FileNotFoundException("\"" + name + "\" is not a stream");
        return new DocumentInputStream((DocumentEntry) e);
    }
}
