package app.inject;

/** Stand-in for the Firebase dependency-injection instance holder (not served). */
public class InstanceHolder {
    public Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }
}
