package u3;

/** Stand-in for the minified Kotlin Continuation: its context, and resumption with a result. */
public interface c_2 {
    Object getContext();

    /** Resumes with a value, or with a Z1.b_2.Failure carrying the exception. */
    void resumeWith(Object result);
}
