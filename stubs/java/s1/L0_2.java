package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A measurement task; there is nothing to do. */
public class L0_2 implements Runnable {
    public final X0 sink;
    public final int kind;

    public L0_2(X0 sink, int kind) {
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
