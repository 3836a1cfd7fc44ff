/*
 * Copies one fixed-size field out of a raw directory record.
 */
package meta;

/**
 * The 16-byte class id of a compound-file directory entry (bytes 80-95 of its record).
 */
public final class Attributes {
    public final byte[] classId = new byte[16];

    public Attributes(byte[] buffer) {
        // The buffer must hold at least 96 bytes, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(buffer, 80, classId, 0, 16);
    }
}
