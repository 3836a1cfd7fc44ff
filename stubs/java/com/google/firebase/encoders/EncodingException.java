package com.google.firebase.encoders;

/** Stand-in for the Firebase encoders failure: a value that cannot be encoded. */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
