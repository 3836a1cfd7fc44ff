package w1;

/** Stand-in for the minified Play services Tasks API (not served): a continuation that gives the next task. */
public interface g_2 {
    n_2 then(Object value) throws Exception;
}
