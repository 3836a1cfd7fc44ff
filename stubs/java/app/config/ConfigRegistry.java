package app.config;

/** Stand-in for the Play services argument precondition used by the task-call builder. */
public final class ConfigRegistry {
    private ConfigRegistry() {
    }

    public static void require(String message, boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }
}
