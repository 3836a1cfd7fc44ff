package app.measurement;

import E3.i_2;

import R3.q_2;

import android.adservices.measurement.MeasurementManager;
import android.net.Uri;
import android.view.InputEvent;

import com.google.android.gms.internal.measurement.j2_2;

import F.d_2;

import M3.h_2;

import q3.k_2;

import u3.c_2;

import v3.a_2;

/**
 * Suspending wrappers over the platform MeasurementManager. Each call takes a completion and
 * returns either a_2.COROUTINE_SUSPENDED or its result. MeasurementCallback fills the executor
 * slot of the platform call, and the d_2 wrapping the continuation fills the outcome slot.
 */
public abstract class MeasurementClient
{
    public final MeasurementManager measurementManager;

    /**
     * Every call below goes through this manager, so it is fixed at construction.
     */
    public MeasurementClient(MeasurementManager measurementManager) {
        i_2.e(measurementManager, "mMeasurementManager");
        this.measurementManager = measurementManager;
    }

    public static Object registerAppAttributionImpl(MeasurementClient measurementClient, AppAttributionRequest request, c_2 completion) {
        new h_2(1, j2_2.j(completion)).t();
        MeasurementManager manager = measurementClient.measurementManager;
        throw null;
    }

    public static Object getStatusImpl(MeasurementClient measurementClient, c_2 completion) {
        h_2 continuation = new h_2(1, j2_2.j(completion));
        continuation.t();
        MeasurementManager manager = measurementClient.measurementManager;
        manager.getMeasurementApiStatus(new MeasurementCallback(), new d_2(continuation));
        // Unlike the register calls, this result is passed back unchanged, because it carries the
        // status value rather than k_2.a.
        return continuation.s();
    }

    /**
     * The event is passed to the platform as given. There, a null event registers a view rather
     * than a click.
     */
    public static Object registerSourceImpl(MeasurementClient measurementClient, Uri uri, InputEvent event, c_2 completion) {
        h_2 continuation = new h_2(1, j2_2.j(completion));
        continuation.t();
        MeasurementManager manager = measurementClient.measurementManager;
        manager.registerSource(uri, event, new MeasurementCallback(), new d_2(continuation));
        Object result = continuation.s();
        // The suspension marker must go back up untouched so the caller suspends. Any completed
        // result is reduced to k_2.a because registration yields nothing.
        if (result == a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return k_2.a;
    }

    public static Object registerSourcesImpl(MeasurementClient measurementClient, SourcesRequest request, c_2 completion) {
        // The lambda is built without a completion. The caller's completion is wrapped together
        // with its own context and handed over instead.
        MeasurementSuspendLambda lambda = new MeasurementSuspendLambda(measurementClient, null);
        q_2 contextContinuation = new q_2(completion, completion.getContext());
        Object result = j2_2.q(contextContinuation, contextContinuation, lambda);
        if (result == a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return k_2.a;
    }

    public static Object registerTriggerImpl(MeasurementClient measurementClient, Uri uri, c_2 completion) {
        h_2 continuation = new h_2(1, j2_2.j(completion));
        continuation.t();
        MeasurementManager manager = measurementClient.measurementManager;
        manager.registerTrigger(uri, new MeasurementCallback(), new d_2(continuation));
        Object result = continuation.s();
        if (result == a_2.COROUTINE_SUSPENDED) {
            return result;
        }
        return k_2.a;
    }

    public static Object registerWebTriggerImpl(MeasurementClient measurementClient, WebTriggerRequest request, c_2 completion) {
        new h_2(1, j2_2.j(completion)).t();
        MeasurementManager manager = measurementClient.measurementManager;
        throw null;
    }

    public static Object registerWebSourceImpl(MeasurementClient measurementClient, WebSourceRequest request, c_2 completion) {
        new h_2(1, j2_2.j(completion)).t();
        MeasurementManager manager = measurementClient.measurementManager;
        throw null;
    }

    public Object registerAppAttribution(AppAttributionRequest request, c_2 completion) {
        return registerAppAttributionImpl(this, request, completion);
    }

    public Object getStatus(c_2 completion) {
        return getStatusImpl(this, completion);
    }

    public Object registerSource(Uri uri, InputEvent event, c_2 completion) {
        return registerSourceImpl(this, uri, event, completion);
    }

    public Object registerSources(SourcesRequest request, c_2 completion) {
        return registerSourcesImpl(this, request, completion);
    }

    public Object registerTrigger(Uri uri, c_2 completion) {
        return registerTriggerImpl(this, uri, completion);
    }

    public Object registerWebTrigger(WebTriggerRequest request, c_2 completion) {
        return registerWebTriggerImpl(this, request, completion);
    }

    public Object registerWebSource(WebSourceRequest request, c_2 completion) {
        return registerWebSourceImpl(this, request, completion);
    }
}
