package app.support;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/** Stand-in for a kotlinx.coroutines collector wrapper (not served): passes values on. */
public class CollectorWrapper implements FlowCollector {
    public final int kind;
    public final FlowCollector collector;

    public CollectorWrapper(int kind, FlowCollector collector) {
        this.kind = kind;
        this.collector = collector;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        return collector.emit(value, continuation);
    }
}
