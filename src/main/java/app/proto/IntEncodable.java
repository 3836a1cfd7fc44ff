package app.proto;

// A value that is written as its int code.
public interface IntEncodable {
    /**
     * The writer emits this code as a varint field and never writes zero.
     */
    int encodedValue();
}
