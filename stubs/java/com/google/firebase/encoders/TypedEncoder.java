package com.google.firebase.encoders;

/** Stand-in for the Firebase encoders single-value encoder registered per type. */
public interface TypedEncoder extends ValueEncoder {
}
