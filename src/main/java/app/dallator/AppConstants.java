package app.dallator;

/**
 * Placeholder codes that callers read into locals without using them.
 */
public final class AppConstants {
    public static final int DEFAULT = 0;
    public static final int DEFAULT_VALUE = 0;

    private AppConstants() {
    }
}
