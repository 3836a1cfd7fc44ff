/*
 * Keeps the array it is given without copying it; FormattedDiskPage builds one for each character
 * run.
 */
package app.buffer;

/**
 * The bytes of a grpprl (a list of property modifiers).
 */
public final class SprmBuffer {
    public byte[] bytes;

    public SprmBuffer(byte[] bytes) {
        this.bytes = bytes;
    }
}
