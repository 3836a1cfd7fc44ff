package app.inject;

/** Stand-in for the Firebase component-provider interface (not served): builds one component. */
public interface ComponentProvider {
    Object get();
}
