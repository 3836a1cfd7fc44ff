/*
 * fetchBlocks treats each table entry as the index of the next sector and removes every visited
 * block. Because of this, fetching the same chain twice, or two chains that share a sector, fails
 * with an IOException. table is set by AllocationTable.linkBlocks.
 */
package app.block;

import java.io.IOException;

/**
 * The sectors of a file (or of the mini stream) by index, with the allocation table that chains
 * them. Each sector can be taken out once.
 */
public final class BlockList {
    public Block[] blocks;
    public int[] table;

    public Block remove(int index) throws IOException {
        if (index < 0 || index >= blocks.length)
            throw new IOException("Block index " + index + " out of range 0.." + (blocks.length - 1));
        Block block = blocks[index];
        if (block == null)
            throw new IOException("Block " + index + " was already used");
        // Nulling the slot marks the block used, so a chain that loops back on itself throws here
        // instead of running forever.
        blocks[index] = null;
        return block;
    }

    /**
     * Follows the chain from start to its end mark (-2) and takes its blocks out, in order.
     */
    public Block[] fetchBlocks(int start) throws IOException {
        java.util.ArrayList<Block> chain = new java.util.ArrayList<Block>();
        int index = start;
        // For example, start 3 with table[3] = 7 and table[7] = -2 returns blocks 3 then 7. A
        // start of -2 returns an empty array.
        while (index != -2) {
            // A missing table or an index outside it throws before remove is reached.
            if (table == null || index < 0 || index >= table.length)
                throw new IOException("Chain index " + index + " is outside the allocation table");
            chain.add(remove(index));
            index = table[index];
        }
        return chain.toArray(new Block[0]);
    }
}
