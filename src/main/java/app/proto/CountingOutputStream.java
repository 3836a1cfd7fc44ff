package app.proto;

import java.io.OutputStream;

// Discards what is written and only counts the bytes, so an encoded length can be measured before writing.
public final class CountingOutputStream extends OutputStream {
    public long count;

    @Override
    public final void write(byte[] b) {
        this.count += b.length;
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        // Same bounds rules as OutputStream.write. The off + len < 0 test catches int overflow of
        // the sum.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        this.count += len;
    }

    @Override
    public final void write(int b) {
        this.count++;
    }
}
