package app.data;

import kotlin.coroutines.Continuation;
import app.flow.ValueCollector;

/** Stand-in for a kotlinx.coroutines Flow (not served) that emits the values it was given. */
public class DocumentUtil {
    public final Object[] values;

    public DocumentUtil(Object... values) {
        this.values = values;
    }

    public Object emit(ValueCollector collector, Continuation continuation) {
        for (Object value : values) {
            collector.emit(value, continuation);
        }
        return null;
    }
}
