package app.menu;

/** Stand-in for appcompat's MenuBuilder update control (internal name, not served). */
public interface MenuState {
    void suspendUpdates();

    void resumeUpdates();
}
