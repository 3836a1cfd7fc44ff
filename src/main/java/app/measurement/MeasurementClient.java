/*
 * The instance methods pass the client to static Impl functions that do the work. getStatusImpl,
 * registerSourceImpl and registerTriggerImpl each create a cancellable continuation from the
 * caller's completion and hand the platform manager a receiver that resumes it. They then return
 * the continuation's current result, which is either the suspension marker or a value when the
 * outcome has already arrived. The register calls reduce a finished result to Unit.INSTANCE, while
 * the status call returns the value itself. registerSourcesImpl instead starts a
 * MeasurementSuspendLambda undispatched inside a ScopeCoroutine that shares the caller's context.
 */
package app.measurement;

import android.adservices.measurement.MeasurementManager;
import android.net.Uri;
import android.view.InputEvent;

import androidx.core.os.ContinuationOutcomeReceiver;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

/**
 * Suspending wrappers over the platform MeasurementManager. Each call takes a completion and
 * returns either CoroutineSingletons.COROUTINE_SUSPENDED or its result. DirectExecutor fills the executor
 * slot of the platform call, and the ContinuationOutcomeReceiver wrapping the continuation fills the outcome slot.
 */
public abstract class MeasurementClient
{
    public final MeasurementManager measurementManager;

    public MeasurementClient(MeasurementManager measurementManager) {
        // A null manager fails at once with Kotlin's null-parameter exception rather than later at
        // the first platform call.
        Intrinsics.checkNotNullParameter(measurementManager, "mMeasurementManager");
        this.measurementManager = measurementManager;
    }

    public static Object registerAppAttributionImpl(MeasurementClient measurementClient, AppAttributionRequest request, Continuation completion) {
        new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1).initCancellability();
        MeasurementManager manager = measurementClient.measurementManager;
        throw null;
    }

    public static Object getStatusImpl(MeasurementClient measurementClient, Continuation completion) {
        // Intercepting the completion makes the resumption go through the caller's dispatcher
        // instead of the thread that reports the outcome.
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);
        // Links the continuation to the caller's job, so cancelling the caller cancels the wait.
        continuation.initCancellability();
        MeasurementManager manager = measurementClient.measurementManager;
        // The receiver resumes the continuation with the status or with the reported error, which
        // getResult or the later resumption then throws to the caller.
        manager.getMeasurementApiStatus(new DirectExecutor(), new ContinuationOutcomeReceiver(continuation));
        // Unlike the register calls, this result is passed back unchanged, because it carries the
        // status value rather than Unit.INSTANCE.
        return continuation.getResult();
    }

    public static Object registerSourceImpl(MeasurementClient measurementClient, Uri uri, InputEvent event, Continuation completion) {
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);
        continuation.initCancellability();
        MeasurementManager manager = measurementClient.measurementManager;
        // The event and uri go to the platform unchanged; the outcome is reported asynchronously
        // through the receiver.
        manager.registerSource(uri, event, new DirectExecutor(), new ContinuationOutcomeReceiver(continuation));
        Object result = continuation.getResult();
        // The suspension marker must go back up untouched so the caller suspends. Any completed
        // result is reduced to Unit.INSTANCE because registration yields nothing.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public static Object registerSourcesImpl(MeasurementClient measurementClient, SourcesRequest request, Continuation completion) {
        // The null completion marks a template; the coroutine machinery calls create to get the
        // instance that actually runs.
        MeasurementSuspendLambda lambda = new MeasurementSuspendLambda(measurementClient, null);
        // The scope carries the caller's context and completes the caller's continuation, so the
        // lambda runs as a child scope of the caller.
        ScopeCoroutine contextContinuation = new ScopeCoroutine(completion.getContext(), completion);
        // Runs the lambda on the current thread until it first suspends, and returns the
        // suspension marker if it does.
        Object result = UndispatchedKt.startUndispatchedOrReturn(contextContinuation, contextContinuation, lambda);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public static Object registerTriggerImpl(MeasurementClient measurementClient, Uri uri, Continuation completion) {
        CancellableContinuationImpl continuation = new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1);
        continuation.initCancellability();
        MeasurementManager manager = measurementClient.measurementManager;
        // The trigger registration has the same outcome path as registerSource.
        manager.registerTrigger(uri, new DirectExecutor(), new ContinuationOutcomeReceiver(continuation));
        Object result = continuation.getResult();
        // The suspension marker goes back unchanged so the caller suspends.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public static Object registerWebTriggerImpl(MeasurementClient measurementClient, WebTriggerRequest request, Continuation completion) {
        new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1).initCancellability();
        MeasurementManager manager = measurementClient.measurementManager;
        throw null;
    }

    public static Object registerWebSourceImpl(MeasurementClient measurementClient, WebSourceRequest request, Continuation completion) {
        new CancellableContinuationImpl(IntrinsicsKt.intercepted(completion), 1).initCancellability();
        MeasurementManager manager = measurementClient.measurementManager;
        throw null;
    }

    /**
     * The instance methods only pass this client to the static Impl functions.
     */
    public Object registerAppAttribution(AppAttributionRequest request, Continuation completion) {
        return registerAppAttributionImpl(this, request, completion);
    }

    public Object getStatus(Continuation completion) {
        return getStatusImpl(this, completion);
    }

    public Object registerSource(Uri uri, InputEvent event, Continuation completion) {
        return registerSourceImpl(this, uri, event, completion);
    }

    public Object registerSources(SourcesRequest request, Continuation completion) {
        return registerSourcesImpl(this, request, completion);
    }

    public Object registerTrigger(Uri uri, Continuation completion) {
        return registerTriggerImpl(this, uri, completion);
    }

    public Object registerWebTrigger(WebTriggerRequest request, Continuation completion) {
        return registerWebTriggerImpl(this, request, completion);
    }

    public Object registerWebSource(WebSourceRequest request, Continuation completion) {
        return registerWebSourceImpl(this, request, completion);
    }
}
