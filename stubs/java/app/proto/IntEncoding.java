package app.proto;

/** Stand-in for the Firebase protobuf integer encoding choice of a field. */
public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
