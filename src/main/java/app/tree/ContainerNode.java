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
        setSize(0);
        // Each field is set both in its value and in its buffer bytes so the two agree: type and
        // colour are 1 and the start block is 0.
        this.typeField.value = 1;
        this.buffer[this.typeField.offset] = 1;
        this.startBlockField.value = 0;
        long bits = 0;
        for (int pos = this.startBlockField.offset, end = this.startBlockField.offset + 4; pos < end; pos++) {
            this.buffer[pos] = (byte) (255 & bits);
            bits >>= 8;
        }
        this.colorField.value = 1;
        this.buffer[this.colorField.offset] = 1;
    }

    public ContainerNode(byte[] buffer, int index, int recordOffset) {
        super(buffer, index, recordOffset);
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
