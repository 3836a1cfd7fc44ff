package consumers;

/** Stand-in for a library (int, Object) consumer callback (not served). */
public interface IndexedConsumer {
    void accept(int index, Object value);
}
