/*
 * Base of RawBlock and SmallBlock; the sector bytes are held in data and read through getData.
 */
package app.block;

/**
 * One sector of a compound file.
 */
public abstract class Block {
    public byte[] data;

    public byte[] getData() {
        return data;
    }
}
