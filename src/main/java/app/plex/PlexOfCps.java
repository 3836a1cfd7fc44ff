/*
 * Splits the length bytes at offset into count entries. Each entry is a DataNode of its start
 * position, its end position and a copy of its structure bytes. Positions are shared, so entry i
 * ends where entry i+1 starts.
 */
package app.plex;

import app.text.DataNode;

import java.util.ArrayList;

/**
 * A Word PLC: count+1 little-endian int32 positions followed by count structures of structSize
 * bytes each.
 */
public final class PlexOfCps {
    public final int count;
    public final ArrayList nodes;

    public PlexOfCps(int offset, byte[] data, int length, int structSize) {
        // For example, length 28 and structSize 8 give (28-4)/12 = 2 entries: 3 positions (12
        // bytes), then 2 structures (16 bytes). Any remainder is ignored.
        count = (length - 4) / (4 + structSize);
        nodes = new ArrayList(count);
        int structs = offset + 4 * (count + 1);
        for (int i = 0; i < count; i++) {
            byte[] struct = new byte[structSize];
            System.arraycopy(data, structs + structSize * i, struct, 0, structSize);
            nodes.add(new DataNode(readInt(data, offset + 4 * i), readInt(data, offset + 4 * (i + 1)), struct));
        }
    }

    private static int readInt(byte[] b, int off) {
        // Masking each byte with 0xff prevents sign extension before the bytes are combined lowest
        // first.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
