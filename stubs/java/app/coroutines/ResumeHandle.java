package app.coroutines;

/** Stand-in for Kotlin's Continuation (not served). */
public interface ResumeHandle {
    void resumeWith(Object result);
}
