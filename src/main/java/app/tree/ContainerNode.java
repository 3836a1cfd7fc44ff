package app.tree;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A node that holds child nodes. Child names must be unique within one container.
 */
public class ContainerNode extends Node {
    public final ArrayList<Node> children;
    public final HashSet<String> childNames;

    public ContainerNode(String nodeName) {
        children = new ArrayList<Node>();
        childNames = new HashSet<String>();
        setName(nodeName);
        setIndex(0);
        // Each field is set both in its value and in its buffer bytes so the two agree: both links
        // are 1 and size is 0.
        this.prevLink.value = 1;
        this.buffer[this.prevLink.offset] = 1;
        this.sizeField.value = 0;
        long bits = 0;
        for (int pos = this.sizeField.offset, end = this.sizeField.offset + 4; pos < end; pos++) {
            this.buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
        this.nextLink.value = 1;
        this.buffer[this.nextLink.offset] = 1;
    }

    public ContainerNode(byte[] buffer, int off, int len) {
        super(buffer, off, len);
        children = new ArrayList<Node>();
        childNames = new HashSet<String>();
    }

    @Override
    public final boolean isContainer() {
        return true;
    }

    public final void addChild(Node n) throws IOException {
        String name = n.name;
        // Names are matched exactly, case-sensitive. A duplicate throws before anything is added,
        // so children and childNames stay in step.
        if (childNames.contains(name))
            throw new IOException("Duplicate name \"" + name + "\"");
        childNames.add(name);
        children.add(n);
    }
}
