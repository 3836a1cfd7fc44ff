package w3;

import u3.c_2;

/**
 * Stand-in for the minified Kotlin SuspendLambda: create(receiver, completion) is j, the body is
 * m, and a resumption runs the body and hands a finished result to the completion.
 */
public abstract class h_2 implements c_2 {
    public final int arity;
    public final c_2 completion;

    public h_2(int arity, c_2 completion) {
        this.arity = arity;
        this.completion = completion;
    }

    public abstract c_2 j(Object receiver, c_2 completion);

    public abstract Object m(Object result);

    @Override
    public Object getContext() {
        return completion == null ? null : completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = m(result);
        } catch (RuntimeException e) {
            outcome = new Z1.b_2.Failure(e);
        }
        if (outcome != v3.a_2.COROUTINE_SUSPENDED && completion != null) {
            completion.resumeWith(outcome);
        }
    }
}
