/*
 * Holds the offset of a two-byte field and its value; one constructor only records the offset, the
 * other also writes the value into a buffer.
 */
package app.field;

/**
 * A little-endian 16-bit field at a fixed offset of a byte buffer.
 */
public final class ShortField {
    public int value;
    public final int offset;

    public ShortField(int offset) {
        this.offset = offset;
    }

    /**
     * Sets the field to value and writes it into dst.
     */
    public ShortField(byte[] dst, short value, int offset) {
        this.offset = offset;
        this.value = value;
        // Low byte then high byte, so 0x1234 is written as 34 12; value keeps the short's sign, so
        // 0xFFFF is stored as -1.
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }
}
