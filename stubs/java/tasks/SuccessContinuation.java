package tasks;

/** Stand-in for the Play services SuccessContinuation (not served): gives the next task from a result. */
public interface SuccessContinuation {
    Task then(Object result) throws Exception;
}
