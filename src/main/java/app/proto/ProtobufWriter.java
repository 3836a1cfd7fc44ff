package app.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import app.util.PathJoiner;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.TypedEncoder;
import com.google.firebase.encoders.ValueEncoder;

/**
 * Writes protobuf wire format. Each field key is the tag shifted left 3, with the wire type in the
 * low 3 bits, followed by the value.
 */
public final class ProtobufWriter implements ObjectEncoderContext {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final FieldDescriptor KEY;
    public static final FieldDescriptor VALUE;
    public static final MapEntryEncoder MAP_ENTRY_ENCODER = new MapEntryEncoder(0);
    public final FieldContext fieldContext = new FieldContext(this);
    public OutputStream out;
    public final HashMap objectEncoders;
    public final HashMap instanceEncoders;
    public final ObjectEncoder fallbackEncoder;

    static {
        // Tags 1 and 2 are the field numbers a map entry message uses for key and value.
        HashMap annotations = PathJoiner.mapOf(Protobuf.class, new ProtobufConfig(1));
        KEY = new FieldDescriptor("key", PathJoiner.copyOf(annotations));
        annotations = PathJoiner.mapOf(Protobuf.class, new ProtobufConfig(2));
        VALUE = new FieldDescriptor("value", PathJoiner.copyOf(annotations));
    }

    public ProtobufWriter(ByteArrayOutputStream out, HashMap objectEncoders, HashMap instanceEncoders, ObjectEncoder fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.instanceEncoders = instanceEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * The field must carry a ProtobufConfig, or an EncodingException is thrown.
     */
    public static int tagOf(FieldDescriptor field) {
        Protobuf config = (Protobuf) field.annotations.get(Protobuf.class);
        if (config != null) {
            return ((ProtobufConfig) config).tag;
        } else {
            throw new EncodingException("Field has no @Protobuf config");
        }
    }

    @Override
    public final ObjectEncoderContext addLong(FieldDescriptor field, long value) throws IOException {
        // Zero is the default value and is not written at all.
        if (value == 0L) {
            return this;
        }
        Protobuf config = (Protobuf) field.annotations.get(Protobuf.class);
        if (config == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        // Wire type 0 (varint). For example, tag 3 gives key byte 0x18.
        this.writeVarInt32(((ProtobufConfig) config).tag << 3);
        this.writeVarInt64(value);
        return this;
    }

    @Override
    public final ObjectEncoderContext addInt(FieldDescriptor field, int value) throws IOException {
        this.encodeInt32(field, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext addDouble(FieldDescriptor field, double value) throws IOException {
        this.encodeDouble(field, value, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext addBoolean(FieldDescriptor field, boolean value) throws IOException {
        this.encodeInt32(field, value ? 1 : 0, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext addObject(FieldDescriptor field, Object value) throws IOException {
        this.encodeObject(field, value, true);
        return this;
    }

    public void encodeDouble(FieldDescriptor field, double value, boolean skipDefault) throws IOException {
        if (!skipDefault || value != 0.0D) {
            // Wire type 1: an 8-byte little-endian double follows the key. For example, tag 2
            // gives key byte 0x11.
            this.writeVarInt32(tagOf(field) << 3 | 1);
            this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
        }
    }

    public void encodeInt32(FieldDescriptor field, int value, boolean skipDefault) throws IOException {
        if (!skipDefault || value != 0) {
            Protobuf config = (Protobuf) field.annotations.get(Protobuf.class);
            int tag;
            if (config != null) {
                tag = ((ProtobufConfig) config).tag;
            } else {
                throw new EncodingException("Field has no @Protobuf config");
            }

            // Wire type 0. A negative value is written as unsigned 32-bit, so it takes 5 bytes.
            this.writeVarInt32(tag << 3);
            this.writeVarInt32(value);
        }
    }

    /**
     * The encoder runs twice, first into a counting stream to learn the length, then for real.
     * Both runs must produce the same bytes, or the length prefix will not match the body.
     */
    public void encodeNested(ObjectEncoder encoder, FieldDescriptor field, Object value, boolean skipDefault) throws IOException {
        // first pass measures the nested message's length
        CountingOutputStream counter = new CountingOutputStream();
        counter.count = 0L;
        long length;
        try {
            OutputStream previous = this.out;
            this.out = counter;
            // The finally block restores out even if measuring fails, so the writer is never left
            // writing into the counter.
            try {
                encoder.encode(value, this);
            } finally {
                this.out = previous;
            }
            length = counter.count;
        } catch (Throwable error) {
            try {
                counter.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
        counter.close();
        // With skipDefault, an empty nested message is dropped entirely, key included.
        if (skipDefault && length == 0L) {
            return;
        }

        // Wire type 2: key, then the byte length as a varint, then the body.
        this.writeVarInt32(tagOf(field) << 3 | 2);
        this.writeVarInt64(length);
        encoder.encode(value, this);
    }

    public void encodeObject(FieldDescriptor field, Object value, boolean skipDefault) throws IOException {
        if (value == null) {
            return;
        } else {
            if (value instanceof CharSequence) {
                CharSequence chars = (CharSequence) value;
                // The length is the UTF-8 byte count, not the char count. For example, "é" is 1
                // char but 2 bytes.
                if (!skipDefault || chars.length() != 0) {
                    this.writeVarInt32(tagOf(field) << 3 | 2);
                    byte[] bytes = chars.toString().getBytes(UTF8);
                    this.writeVarInt32(bytes.length);
                    this.out.write(bytes);
                    return;
                }
            } else {
                Iterator iterator;
                if (value instanceof Collection) {
                    iterator = ((Collection) value).iterator();

                    while (iterator.hasNext()) {
                        // Repeated field: every element goes under the same tag. skipDefault is
                        // false so that zero and empty elements are still written.
                        this.encodeObject(field, iterator.next(), false);
                    }
                } else if (value instanceof Map) {
                    iterator = ((Map) value).entrySet().iterator();

                    while (iterator.hasNext()) {
                        // Each entry becomes its own nested message under the map's tag, holding
                        // key tag 1 and value tag 2.
                        this.encodeNested(MAP_ENTRY_ENCODER, field, iterator.next(), false);
                    }
                } else {
                    float floatValue;
                    long longValue;
                    if (value instanceof Double) {
                        this.encodeDouble(field, (Double) value, skipDefault);
                    } else if (value instanceof Float) {
                        floatValue = (Float) value;
                        if (!skipDefault || floatValue != 0.0F) {
                            // Wire type 5: a 4-byte little-endian float follows the key.
                            this.writeVarInt32(tagOf(field) << 3 | 5);
                            this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                        }
                    } else if (value instanceof Number) {
                        // Other Numbers are widened to long and written as a varint, so a negative
                        // value takes 10 bytes.
                        longValue = ((Number) value).longValue();
                        if (!skipDefault || longValue != 0L) {
                            Protobuf config = (Protobuf) field.annotations.get(Protobuf.class);
                            int tag;
                            if (config != null) {
                                tag = ((ProtobufConfig) config).tag;
                            } else {
                                throw new EncodingException("Field has no @Protobuf config");
                            }

                            this.writeVarInt32(tag << 3);
                            this.writeVarInt64(longValue);
                        }
                    } else if (value instanceof Boolean) {
                        this.encodeInt32(field, (Boolean) value ? 1 : 0, skipDefault);
                    } else {
                        if (value instanceof byte[]) {
                            byte[] bytes = (byte[]) value;
                            if (!skipDefault || bytes.length != 0) {
                                this.writeVarInt32(tagOf(field) << 3 | 2);
                                this.writeVarInt32(bytes.length);
                                this.out.write(bytes);
                                return;
                            }

                            return;
                        }

                        // Lookup is by exact class, so a subclass does not match a registered
                        // superclass.
                        ObjectEncoder encoder = (ObjectEncoder) this.objectEncoders.get(value.getClass());
                        if (encoder != null) {
                            this.encodeNested(encoder, field, value, skipDefault);
                        } else {
                            // The single fieldContext is overwritten with this field and flag on
                            // every use, then the encoder writes straight into this writer.
                            ValueEncoder valueEncoder = (TypedEncoder) this.instanceEncoders.get(value.getClass());
                            FieldContext context;
                            if (valueEncoder != null) {
                                context = this.fieldContext;
                                context.nested = false;
                                context.fieldDescriptor = field;
                                context.skipDefault = skipDefault;
                                valueEncoder.encode(value, context);
                            } else if (value instanceof IntEncodable) {
                                // IntEncodable and Enum values always skip zero, whatever
                                // skipDefault says. So enum ordinal 0 is never written.
                                this.encodeInt32(field, ((IntEncodable) value).encodedValue(), true);
                            } else if (value instanceof Enum) {
                                int ordinal = ((Enum) value).ordinal();
                                this.encodeInt32(field, ordinal, true);
                            } else {
                                // Anything unmatched goes to fallbackEncoder as a nested message.
                                this.encodeNested(this.fallbackEncoder, field, value, skipDefault);
                            }
                        }
                    }
                }
            }
        }
    }

    public void writeVarInt32(int value) throws IOException {
        // Emits 7 bits per byte, lowest group first, with the high bit set on every byte but the
        // last. For example, 300 becomes 0xAC 0x02.
        while ((value & -128) != 0L) {
            this.out.write(value & 127 | 128);
            // The unsigned shift lets negative values finish, after at most 5 bytes.
            value >>>= 7;
        }

        this.out.write(value & 127);
    }

    public void writeVarInt64(long value) throws IOException {
        while ((value & -128L) != 0L) {
            this.out.write((int) value & 127 | 128);
            // Same scheme for 64 bits, at most 10 bytes.
            value >>>= 7;
        }

        this.out.write((int) value & 127);
    }

}
