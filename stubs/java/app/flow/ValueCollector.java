package app.flow;

/** Stand-in for kotlinx.coroutines' FlowCollector (not served). */
public interface ValueCollector {
    Object emit(Object value, Object continuation);
}
