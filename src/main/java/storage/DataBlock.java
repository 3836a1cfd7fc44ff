/*
 * Checks that the blocks hold enough bytes, then copies them in order into one array of exactly
 * the stream size, taking only the part of the last block that is needed.
 */
package storage;

import app.block.Block;

import java.io.IOException;

/**
 * The bytes of one stream: its blocks joined in chain order and cut to the stream size.
 */
public final class DataBlock {
    public final byte[] bytes;

    public DataBlock(Block[] blocks, int size) throws IOException {
        // Summed as a long so many large blocks cannot overflow before the comparison.
        long total = 0;
        for (Block b : blocks)
            total += b.getData().length;
        if (size < 0 || total < size)
            throw new IOException("Stream of " + size + " bytes has only " + total + " bytes of blocks");
        bytes = new byte[size];
        int pos = 0;
        for (int i = 0; i < blocks.length && pos < size; i++) {
            byte[] data = blocks[i].getData();
            // Example: blocks of 512 and 512 with size 700 copy 512, then 188 bytes, and the loop
            // stops.
            int n = Math.min(data.length, size - pos);
            System.arraycopy(data, 0, bytes, pos, n);
            pos += n;
        }
    }
}
