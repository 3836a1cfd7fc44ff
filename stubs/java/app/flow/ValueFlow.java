package app.flow;

import app.coroutines.ResumeHandle;

/** Stand-in for kotlinx.coroutines' Flow (not served): hands its values to a collector. */
public interface ValueFlow {
    Object emit(ValueCollector collector, ResumeHandle continuation);
}
