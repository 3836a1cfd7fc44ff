package encoders;

import java.io.IOException;

/** Stand-in for the Firebase encoders single-value encoder: writes value into the context. */
public interface ObjectEncoder {
    void encode(Object value, Object context) throws IOException;
}
