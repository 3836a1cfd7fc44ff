/*
 * Holds the offset of one byte in a buffer and the value read from it; the one-argument form
 * leaves value at 0.
 */
package app.field;

/**
 * A one-byte field at a fixed offset of a byte buffer.
 */
public final class ByteField {
    public int value;
    public final int offset;

    public ByteField(int offset) {
        this.offset = offset;
    }

    /**
     * Reads the field (unsigned) from src.
     */
    public ByteField(int offset, byte[] src) {
        this.offset = offset;
        // Masking gives 0 to 255, so a raw byte 0x80 reads as 128, not -128.
        this.value = src[offset] & 0xff;
    }
}
