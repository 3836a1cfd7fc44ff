package R3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Stand-in for the minified kotlinx.coroutines ScopeCoroutine: a scope over a context that hands
 * its result on to the completion.
 */
public class q_2 implements Continuation, M3.v_2 {
    public final Continuation completion;
    public final CoroutineContext context;

    public q_2(Continuation completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(result);
    }
}
