/*
 * Decodes the raw bytes of a set of table blocks into one int array and stores it on a BlockList.
 * BlockList.fetchBlocks then follows chains through that array, so linkBlocks must run before any
 * chain is fetched.
 */
package app.alloc;

import app.block.Block;
import app.block.BlockList;

/**
 * Reads an allocation table (little-endian int32 entries, one per sector) from its blocks and
 * hands it to the block list it chains.
 */
public final class AllocationTable {
    public AllocationTable(int unused) {
    }

    public void linkBlocks(Block[] tableBlocks, BlockList list) {
        int count = 0;
        // First pass sizes the array: each whole 4-byte group is one entry, e.g. two 512-byte
        // blocks give 256 entries.
        for (Block b : tableBlocks)
            count += b.getData().length / 4;
        int[] table = new int[count];
        int n = 0;
        for (Block b : tableBlocks) {
            byte[] d = b.getData();
            // The bound off + 4 <= d.length skips trailing bytes that do not make a full entry,
            // matching the count above. The bytes 05 00 00 00 give entry 5.
            for (int off = 0; off + 4 <= d.length; off += 4)
                table[n++] = (d[off] & 0xff) | (d[off + 1] & 0xff) << 8 | (d[off + 2] & 0xff) << 16
                        | (d[off + 3] & 0xff) << 24;
        }
        list.table = table;
    }
}
