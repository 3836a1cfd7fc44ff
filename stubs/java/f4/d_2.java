package f4;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.BufferedSource;
import okio.ByteString;

/** Stand-in for the minified OkHttp utility functions used here. */
public final class d_2 {
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};

    private d_2() {
    }

    /** An unmodifiable copy of the list. */
    public static List j(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }

    /** The timeout, in milliseconds, that the caption client gives its calls. */
    public static int b() {
        return 60000;
    }

    /** The charset a byte-order mark names (the mark is skipped), else the given default. */
    public static Charset f(BufferedSource source, Charset fallback) throws IOException {
        if (source.rangeEquals(0, ByteString.of(UTF8_BOM))) {
            source.skip(3);
            return StandardCharsets.UTF_8;
        }
        if (source.rangeEquals(0, ByteString.of(UTF16BE_BOM))) {
            source.skip(2);
            return StandardCharsets.UTF_16BE;
        }
        if (source.rangeEquals(0, ByteString.of(UTF16LE_BOM))) {
            source.skip(2);
            return StandardCharsets.UTF_16LE;
        }
        return fallback;
    }
}
