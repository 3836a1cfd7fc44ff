package u4;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

/** Stand-in for the minified okio BufferedSource over bytes already received. */
public final class g_2 implements Closeable {
    private final byte[] data;
    private int pos;

    public g_2(byte[] data) {
        this.data = data;
    }

    /** Whether the unread bytes start with prefix; nothing is consumed. */
    public boolean startsWith(byte[] prefix) {
        if (data.length - pos < prefix.length) {
            return false;
        }
        for (int k = 0; k < prefix.length; k++) {
            if (data[pos + k] != prefix[k]) {
                return false;
            }
        }
        return true;
    }

    public void skip(int n) {
        pos = Math.min(data.length, pos + n);
    }

    /** Reads the rest as text in the charset. */
    public String S(Charset charset) throws IOException {
        String s = new String(data, pos, data.length - pos, charset);
        pos = data.length;
        return s;
    }

    @Override
    public void close() throws IOException {
        pos = data.length;
    }
}
