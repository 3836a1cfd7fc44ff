package app.support;

import app.flow.ValueCollector;

/** Stand-in for a kotlinx.coroutines collector wrapper (not served): passes values on. */
public class CollectorWrapper implements ValueCollector {
    public final int kind;
    public final ValueCollector collector;

    public CollectorWrapper(int kind, ValueCollector collector) {
        this.kind = kind;
        this.collector = collector;
    }

    @Override
    public Object emit(Object value, Object continuation) {
        return collector.emit(value, continuation);
    }
}
