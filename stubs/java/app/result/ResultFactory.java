package app.result;

/** Stand-in for Kotlin's Result.Failure factory (not served). */
public final class ResultFactory {
    private ResultFactory() {
    }

    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }

    /** A failed result. */
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
