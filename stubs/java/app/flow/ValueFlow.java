package app.flow;

import kotlin.coroutines.Continuation;

/** Stand-in for kotlinx.coroutines' Flow (not served): hands its values to a collector. */
public interface ValueFlow {
    Object emit(ValueCollector collector, Continuation continuation);
}
