package com.google.firebase.encoders;

import java.io.IOException;

/** Stand-in for the Firebase encoders single-value encoder: writes value into the context. */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
