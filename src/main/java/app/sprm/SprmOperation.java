/*
 * Holds an operand and a size, which are written elsewhere, and two masks with shift counts for
 * extracting fields from a 16-bit sprm code.
 */
package app.sprm;

/**
 * One property modifier read from a grpprl: its operand and its size in bytes. The bit fields
 * give the shifts of the sprm's operation code and operand-size type.
 */
public final class SprmOperation {
    public static final BitField OP_BITFIELD = new BitField(0x01FF);
    public static final BitField TYPE_BITFIELD = new BitField(0xE000);

    public int operand;
    public int size;

    public SprmOperation() {
    }

    public static final class BitField {
        public final int mask;
        public final int shiftCount;

        BitField(int mask) {
            this.mask = mask;
            // shiftCount is the index of the mask's lowest set bit: 0x01FF gives 0 and 0xE000
            // gives 13. So (code & mask) >>> shiftCount yields the field.
            this.shiftCount = Integer.numberOfTrailingZeros(mask);
        }
    }
}
