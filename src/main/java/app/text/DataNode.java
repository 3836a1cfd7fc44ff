/*
 * Keeps a span's raw structure bytes as its data, without parsing them.
 */
package app.text;

/**
 * A PLC entry: two positions and the raw bytes of its structure.
 */
public final class DataNode extends PropertyNode {
    public DataNode(int start, int end, byte[] data) {
        super(start, end, data);
    }
}
