package measurement;

/** Stand-in for the Play services measurement value supplier (not served). */
public interface ValueSupplier {
    Object get();
}
