package app.proto;

import com.google.firebase.encoders.FieldDescriptor;

/**
 * Stand-in for the Firebase protobuf single-value context: the field and skip-default flag that
 * a per-type encoder writes under, through the writer.
 */
public final class FieldContext {
    /** The ProtobufWriter that the per-type encoder writes through. */
    public final Object writer;
    public boolean nested;
    public FieldDescriptor fieldDescriptor;
    public boolean skipDefault;

    public FieldContext(Object writer) {
        this.writer = writer;
    }
}
