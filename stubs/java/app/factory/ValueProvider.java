package app.factory;

/** Stand-in for the Firebase value-provider interface (not served): gives one value. */
public interface ValueProvider {
    Object get();
}
