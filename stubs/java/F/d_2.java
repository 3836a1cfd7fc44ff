package F;

import android.os.OutcomeReceiver;

import M3.h_2;

import kotlin.ResultKt;

/**
 * Stand-in for the minified androidx continuation-backed OutcomeReceiver: a result or an error
 * resumes the continuation.
 */
public final class d_2<R> implements OutcomeReceiver<R, Exception> {
    private final h_2 continuation;

    public d_2(h_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onResult(R result) {
        continuation.resumeWith(result);
    }

    @Override
    public void onError(Exception error) {
        continuation.resumeWith(ResultKt.createFailure(error));
    }
}
