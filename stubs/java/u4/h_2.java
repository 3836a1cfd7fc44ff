package u4;

/** Stand-in for the minified okio ByteString: an immutable run of bytes. */
public final class h_2 {
    public static final h_2 e = new h_2(new byte[0]);

    public final byte[] a;

    public h_2(byte[] data) {
        a = data;
    }

    /** The bytes read as UTF-8. */
    public String utf8() {
        return new String(a, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return utf8();
    }
}
