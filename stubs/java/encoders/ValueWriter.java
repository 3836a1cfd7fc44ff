package encoders;

import java.io.IOException;

/** Stand-in for the Firebase encoders object-encoder context: adds one field value each call. */
public interface ValueWriter {
    ValueWriter addLong(FieldDescriptor field, long value) throws IOException;

    ValueWriter addInt(FieldDescriptor field, int value) throws IOException;

    ValueWriter addDouble(FieldDescriptor field, double value) throws IOException;

    ValueWriter addBoolean(FieldDescriptor field, boolean value) throws IOException;

    ValueWriter addObject(FieldDescriptor field, Object value) throws IOException;
}
