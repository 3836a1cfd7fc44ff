package factory;

/** Stand-in for the Firebase components factory callback (not served). */
public interface ComponentFactory {
    Object create(components.CallWrapper container);
}
