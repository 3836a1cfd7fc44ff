package app.tree;

public final class RootNode extends ContainerNode {
    public RootNode(String nodeName) {
        super(nodeName);
    }

    public RootNode(byte[] buffer, int index, int recordOffset) {
        super(buffer, index, recordOffset);
    }

    /**
     * The root always stores 0 in its size field, ignoring the argument.
     */
    @Override
    public final void setSize(int size) {
        super.setSize(0);
    }
}
