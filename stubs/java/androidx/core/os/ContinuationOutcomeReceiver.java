package androidx.core.os;

import android.os.OutcomeReceiver;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * Stand-in for androidx.core's ContinuationOutcomeReceiver (not served): a result or an error
 * resumes the continuation.
 */
public final class ContinuationOutcomeReceiver<R> implements OutcomeReceiver<R, Exception> {
    private final Continuation continuation;

    public ContinuationOutcomeReceiver(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onResult(R result) {
        // No once-only guard: the library resumes only on the first callback, this stub on every
        // one.
        continuation.resumeWith(result);
    }

    @Override
    public void onError(Exception error) {
        continuation.resumeWith(ResultKt.createFailure(error));
    }
}
