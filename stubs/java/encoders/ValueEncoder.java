package encoders;

import java.io.IOException;

/** Stand-in for the Firebase encoders message encoder: writes value's fields into the writer. */
public interface ValueEncoder {
    void encode(Object value, Object writer) throws IOException;
}
