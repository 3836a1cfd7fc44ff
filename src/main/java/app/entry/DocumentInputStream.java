/*
 * In-memory InputStream over a stream entry's bytes. pos marks the next byte and reads advance it;
 * close only sets a flag that later reads check.
 */
package app.entry;

import app.tree.FileNode;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of one stream entry.
 */
public final class DocumentInputStream extends InputStream {
    private final byte[] bytes;
    private int pos;
    public boolean closed;

    public DocumentInputStream(DocumentEntry entry) {
        // The array is shared, not copied, so later changes to the node's data are visible through
        // this stream.
        bytes = ((FileNode) entry.property).data.bytes;
    }

    @Override
    public int read() throws IOException {
        if (closed)
            throw new IOException("Stream is closed");
        // The mask turns a signed byte such as 0xFF into 255, so only the end of data returns -1.
        return pos < bytes.length ? bytes[pos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (closed)
            throw new IOException("Stream is closed");
        // Zero length returns 0 even at end of data, as InputStream's contract asks.
        if (len == 0)
            return 0;
        if (pos >= bytes.length)
            return -1;
        // Reads are capped at what remains: with 10 bytes left and len 4096 this copies 10, and
        // the next call returns -1.
        int n = Math.min(len, bytes.length - pos);
        System.arraycopy(bytes, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public void close() {
        closed = true;
    }
}
