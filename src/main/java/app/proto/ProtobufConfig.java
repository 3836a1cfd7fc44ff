package app.proto;

import java.lang.annotation.Annotation;

/**
 * Annotation value carrying a field's tag number. The writer reads it from a field's annotations
 * under the Protobuf key.
 */
public final class ProtobufConfig implements Protobuf {
    public final int tag;

    public ProtobufConfig(int tag) {
        this.tag = tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    /**
     * Equal only to a ProtobufConfig with the same tag. Any other Protobuf type fails the cast
     * and throws ClassCastException.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof Protobuf && this.tag == ((ProtobufConfig) other).tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT)) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return (0xde0d66 ^ this.tag) + (IntEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("@com.google.firebase.encoders.proto.Protobuf(");
        builder.append("tag=");
        builder.append(this.tag);
        builder.append("intEncoding=");
        builder.append(IntEncoding.DEFAULT);
        builder.append(")");
        return builder.toString();
    }
}
