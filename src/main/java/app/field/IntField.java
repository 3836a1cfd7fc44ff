/*
 * Holds the offset of a four-byte field and its value; the constructors either only record the
 * offset, read from a buffer, or write into one.
 */
package app.field;

/**
 * A little-endian 32-bit field at a fixed offset of a byte buffer.
 */
public final class IntField {
    public int value;
    public final int offset;

    public IntField(int offset) {
        this.offset = offset;
    }

    /**
     * Reads the field from src.
     */
    public IntField(int offset, byte[] src) {
        this.offset = offset;
        // Byte 0 is the lowest, so bytes 01 02 03 04 give 0x04030201; a top byte of 0x80 or more
        // makes the value negative. offset+3 must be inside src.
        this.value = (src[offset] & 0xff) | (src[offset + 1] & 0xff) << 8 | (src[offset + 2] & 0xff) << 16
                | (src[offset + 3] & 0xff) << 24;
    }

    /**
     * Sets the field to value and writes it into dst.
     */
    public IntField(byte[] dst, int offset, int value) {
        this.offset = offset;
        this.value = value;
        for (int i = 0; i < 4; i++) {
            // Lowest byte first, so 0x12345678 is written as 78 56 34 12.
            dst[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
