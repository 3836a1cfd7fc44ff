package s1;

import java.nio.charset.StandardCharsets;

import u4.h_2;

/** Stand-in for the minified okio ByteString factory: the UTF-8 bytes of a string. */
public final class E {
    private E() {
    }

    public static h_2 d(String s) {
        return new h_2(s.getBytes(StandardCharsets.UTF_8));
    }
}
