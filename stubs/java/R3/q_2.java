package R3;

import u3.c_2;

/**
 * Stand-in for the minified kotlinx.coroutines ScopeCoroutine: a scope over a context that hands
 * its result on to the completion.
 */
public class q_2 implements c_2, M3.v_2 {
    public final c_2 completion;
    public final Object context;

    public q_2(c_2 completion, Object context) {
        this.completion = completion;
        this.context = context;
    }

    @Override
    public Object getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(result);
    }
}
