package w1;

/** Stand-in for the minified Play services Tasks API (not served): the source that completes its task. */
public class h_2 {
    public final n_2 a = new n_2();

    /** Sets the result unless the task is already complete. */
    public boolean c(Object result) {
        return a.complete(result, null);
    }
}
