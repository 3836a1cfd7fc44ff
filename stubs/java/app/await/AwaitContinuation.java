package app.await;

/** Stand-in for kotlinx.coroutines' CancellableContinuation (not served). */
public interface AwaitContinuation {
    void resumeWith(Object result);

    boolean cancel(Throwable cause);
}
