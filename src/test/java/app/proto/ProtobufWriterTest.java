/*
 * Writes fields through ProtobufWriter into a byte stream and compares the exact protobuf wire
 * bytes; field builds descriptors whose Protobuf config carries the tag, and Point has a
 * registered encoder so it is written as a nested message.
 */
package app.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import org.junit.Test;

public class ProtobufWriterTest {
    static FieldDescriptor field(int tag) {
        // The tag sits in a ProtobufConfig stored under the Protobuf key, where tagOf reads it.
        return new FieldDescriptor("f" + tag, Collections.singletonMap(Protobuf.class, new ProtobufConfig(tag)));
    }

    static class Point {
        final int x;

        Point(int x) {
            this.x = x;
        }
    }

    /**
     * Takes ints so values above 127, such as 0xac, can be listed without casts.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void encodesStringsNumbersMapsAndNestedMessages() throws Exception {
        HashMap<Object, Object> encoders = new HashMap<>();
        // A nested message: its length is measured by a counting pass before its fields are written.
        encoders.put(Point.class, (ObjectEncoder) (value, writer) -> ((ObjectEncoderContext) writer).addInt(field(1), ((Point) value).x));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtobufWriter writer = new ProtobufWriter(out, encoders, new HashMap(), null);
        writer.addObject(field(1), "hi");
        writer.addLong(field(2), 300);
        writer.addObject(field(3), Collections.singletonMap("a", 1));
        writer.addObject(field(4), new Point(5));
        // Each key byte is tag × 8 plus wire type: 0x0a is tag 1 length-delimited ("hi", 2 bytes),
        // 0x10 is tag 2 varint with 300 as 0xac 0x02, 0x1a the 5-byte map entry (key "a" as field
        // 1, value 1 as field 2), 0x22 the 2-byte Point message 0x08 0x05.
        assertArrayEquals(bytes(0x0a, 0x02, 0x68, 0x69, 0x10, 0xac, 0x02, 0x1a, 0x05, 0x0a, 0x01, 0x61, 0x10, 0x01, 0x22, 0x02, 0x08, 0x05),
                out.toByteArray());
    }

    @Test
    public void repeatedFieldsKeepZeroElementsAndBytesAreLengthDelimited() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtobufWriter writer = new ProtobufWriter(out, new HashMap(), new HashMap(), null);
        writer.addObject(field(5), Arrays.asList(0, 150));
        writer.addObject(field(6), new byte[]{7, 8});
        writer.addObject(field(7), "é");
        // Tag 5 repeats its key for each element and keeps the 0, with 150 as the varint 0x96
        // 0x01; 0x32 and 0x3a mark tags 6 and 7 as length-delimited, and "é" is its two UTF-8
        // bytes.
        assertArrayEquals(bytes(0x28, 0x00, 0x28, 0x96, 0x01, 0x32, 0x02, 0x07, 0x08, 0x3a, 0x02, 0xc3, 0xa9), out.toByteArray());
    }

    @Test
    public void aFieldWithoutConfigIsRejected() {
        // A descriptor with no Protobuf config has no tag, so tagOf throws EncodingException.
        assertThrows(EncodingException.class, () -> ProtobufWriter.tagOf(new FieldDescriptor("x", new HashMap())));
        assertEquals(9, ProtobufWriter.tagOf(field(9)));
    }
}
