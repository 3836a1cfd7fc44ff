/*
 * Suspend lambda that keeps a reference to the measurement client. create makes a new instance for
 * each start, bound to a new completion and holding the scope receiver. invoke builds that
 * instance and then runs its body.
 */
package app.measurement;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Suspending body over a CoroutineScope receiver that runs against the given client.
 */
public final class MeasurementSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the receiver given to create, which invokeSuspend reads back as a CoroutineScope.
     */
    public Object value;
    public final MeasurementClient client;

    public MeasurementSuspendLambda(MeasurementClient measurementClient, Continuation completion) {
        // Arity 2 counts the scope receiver and the continuation.
        super(2, completion);
        client = measurementClient;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((MeasurementSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        throw null;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // A fresh instance per start keeps each run's state apart from the template and from other
        // runs.
        MeasurementSuspendLambda lambda = new MeasurementSuspendLambda(client, completion);
        lambda.value = obj;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine was resumed with a failure, the failure is rethrown here before the
        // body runs.
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) value;
        throw null;
    }
}
