package app.callback;

/** Stand-in for a Choreographer frame-callback source of androidx (internal name, not served). */
public class CallbackSource {
}
