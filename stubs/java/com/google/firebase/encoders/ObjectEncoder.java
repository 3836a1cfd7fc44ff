package com.google.firebase.encoders;

import java.io.IOException;

/** Stand-in for the Firebase encoders message encoder: writes value's fields into the writer. */
public interface ObjectEncoder {
    void encode(Object value, Object writer) throws IOException;
}
