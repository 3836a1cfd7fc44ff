package M3;

import u3.c_2;

/**
 * Stand-in for the minified kotlinx.coroutines CancellableContinuationImpl: a one-shot slot for
 * a result. s() gives the result if it already came, else the suspended marker; a result that
 * comes later resumes the delegate.
 */
public class h_2 implements c_2 {
    private static final Object NONE = new Object();

    public final int mode;
    public final c_2 delegate;
    private Object result = NONE;
    private boolean suspended;

    public h_2(int mode, c_2 delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    /** Initialises cancellability; nothing to set up here. */
    public void t() {
    }

    public synchronized Object s() {
        if (result == NONE) {
            suspended = true;
            return v3.a_2.COROUTINE_SUSPENDED;
        }
        Z1.b_2.y(result);
        return result;
    }

    @Override
    public Object getContext() {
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
