/*
 * Base span type: subclasses only fix what data holds, and all fields stay public and mutable.
 */
package app.text;

/**
 * A span [start, end) of a Word document with the data that applies to it.
 */
public class PropertyNode {
    public int start;
    public int end;
    public Object data;

    public PropertyNode(int start, int end, Object data) {
        this.start = start;
        this.end = end;
        this.data = data;
    }
}
