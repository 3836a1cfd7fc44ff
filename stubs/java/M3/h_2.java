package M3;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Stand-in for the minified kotlinx.coroutines CancellableContinuationImpl: a one-shot slot for
 * a result. s() gives the result if it already came, else the suspended marker; a result that
 * comes later resumes the delegate.
 */
public class h_2 implements Continuation {
    private static final Object NONE = new Object();

    public final int mode;
    public final Continuation delegate;
    private Object result = NONE;
    private boolean suspended;

    public h_2(int mode, Continuation delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    /** Initialises cancellability; nothing to set up here. */
    public void t() {
    }

    public synchronized Object s() {
        if (result == NONE) {
            suspended = true;
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        ResultKt.throwOnFailure(result);
        return result;
    }

    @Override
    public CoroutineContext getContext() {
        return delegate == null ? null : delegate.getContext();
    }

    @Override
    public void resumeWith(Object value) {
        boolean forward;
        synchronized (this) {
            if (result != NONE) {
                throw new IllegalStateException("Already resumed");
            }
            result = value;
            forward = suspended;
        }
        if (forward && delegate != null) {
            delegate.resumeWith(value);
        }
    }
}
