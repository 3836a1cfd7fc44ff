package app.measurement;

import D3.p_2;

import M3.v_2;

import Z1.b_2;

import q3.k_2;

import u3.c_2;

import w3.h_2;

/**
 * Suspending body over a v_2 receiver that runs against the given client.
 */
public final class MeasurementSuspendLambda extends h_2 implements p_2 {
    public Object value;
    public final MeasurementClient client;

    public MeasurementSuspendLambda(MeasurementClient measurementClient, c_2 completion) {
        // Arity 2: the receiver plus the completion.
        super(2, completion);
        client = measurementClient;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        ((MeasurementSuspendLambda) j((v_2) obj, (c_2) obj2)).m(k_2.a);
        throw null;
    }

    @Override
    public final c_2 j(Object obj, c_2 completion) {
        // A new instance per invocation keeps each run's receiver in its own value field, so runs
        // never share it.
        MeasurementSuspendLambda lambda = new MeasurementSuspendLambda(client, completion);
        lambda.value = obj;
        return lambda;
    }

    @Override
    public final Object m(Object result) {
        b_2.y(result);
        v_2 scope = (v_2) value;
        throw null;
    }
}
