package w1;

/**
 * Stand-in for the Play services Task (not served): a task that is already complete, holding
 * either its result or its failure.
 */
public class n_2<T> {
    private final T result;
    private final Exception failure;

    public n_2(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** The result; a failure of type cls is thrown as is, any other as a RuntimeException. */
    public <X extends Throwable> T h(Class<X> cls) throws X {
        if (failure != null) {
            if (cls.isInstance(failure)) {
                throw cls.cast(failure);
            }
            throw new RuntimeException(failure);
        }
        return result;
    }
}
