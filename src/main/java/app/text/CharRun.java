/*
 * Marks a text span whose data is a SprmBuffer of character properties, stored unchanged by
 * PropertyNode.
 */
package app.text;

import app.buffer.SprmBuffer;

/**
 * A run of characters sharing one character-property change list.
 */
public final class CharRun extends PropertyNode {
    public CharRun(int start, int end, SprmBuffer sprms) {
        super(start, end, sprms);
    }
}
