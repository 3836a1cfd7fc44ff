package app.suspend;

/** Stand-in for Kotlin's COROUTINE_SUSPENDED marker (not served). */
public final class SuspendMarker {
    public static final Object COROUTINE_SUSPENDED = new Object();

    private SuspendMarker() {
    }
}
