package app.tree;

public final class RootNode extends ContainerNode {
    public RootNode(String nodeName) {
        super(nodeName);
    }

    public RootNode(byte[] buffer, int off, int len) {
        super(buffer, off, len);
    }

    /**
     * The root always stores 0 in its time field, ignoring the argument.
     */
    @Override
    public final void setIndex(int time) {
        super.setIndex(0);
    }
}
