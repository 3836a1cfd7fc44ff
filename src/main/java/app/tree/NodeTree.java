package app.tree;

import visit.Visitor;
import header.Headers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * The raw list holds Nodes when visitNodes runs and Strings when build or removeName runs,
 * depending on the caller.
 */
public final class NodeTree implements Visitor {
    public ArrayList nodes;

    public NodeTree() {
        nodes = new ArrayList<>(20);
    }

    public Headers build() {
        return new Headers((String[]) nodes.toArray(new String[0]));
    }

    // Walks the entries linked from the container's root link and adds them to it, descending into containers.
    public void visitNodes(ContainerNode container) throws IOException {
        Set<Node> visited = new HashSet<Node>();
        // The container itself is marked visited first, so a link back to it is rejected.
        visited.add(container);
        this.visitNodes(container, visited);
    }

    private void visitNodes(ContainerNode container, Set<Node> visited) throws IOException {
        ArrayList list = this.nodes;
        // rootLink indexes the container's first entry in nodes. -1 means the container is empty.
        int index = container.rootLink.value;
        if (index != -1) {
            Stack stack = new Stack();
            stack.push(nodeAt(list, index, visited));

            while (!stack.empty()) {
                Node node = (Node) stack.pop();
                // Entries reached through both leftLink and rightLink are added to this same
                // container. Containers take their own contents from their rootLink.
                container.addChild(node);
                if (node.isContainer()) {
                    this.visitNodes((ContainerNode) node, visited);
                }

                index = node.leftLink.value;
                if (index != -1) {
                    stack.push(nodeAt(list, index, visited));
                }

                index = node.rightLink.value;
                // The right entry is pushed after the left one, so it is popped and added first.
                if (index != -1) {
                    stack.push(nodeAt(list, index, visited));
                }
            }

        }
    }

    /**
     * Rejects out-of-range indexes and any node reached twice, which also stops cycles.
     */
    private static Node nodeAt(ArrayList list, int index, Set<Node> visited) throws IOException {
        if (index < 0 || index >= list.size())
            throw new IOException("Invalid node index " + index);
        Node node = (Node) list.get(index);
        if (!visited.add(node))
            throw new IOException("Node at index " + index + " is linked more than once");
        return node;
    }

    // Removes each matching name together with the entry that follows it.
    public void removeName(String removedName) {
        ArrayList strings = this.nodes;

        int i;
        // Entries come in name/value pairs, stepped by 2. After a removal, i steps back 2 so the
        // same index is read again, since it now holds the next pair.
        for (int index = 0; index < strings.size(); index = i + 2) {
            String name = (String) strings.get(index);
            if (removedName.equalsIgnoreCase(name)) {
                strings.remove(index);
                strings.remove(index);
                i = index - 2;
            } else {
                i = index;
            }
        }
    }

    /**
     * This constructor leaves nodes null.
     */
    public NodeTree(int ignored) {
    }

}
