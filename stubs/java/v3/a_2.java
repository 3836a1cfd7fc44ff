package v3;

/** Stand-in for the minified Kotlin CoroutineSingletons: the "suspended" marker. */
public enum a_2 {
    COROUTINE_SUSPENDED
}
