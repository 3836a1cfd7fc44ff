package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A delayed retry. */
public class M0_2 {
    public final X0 sink;
    public final t0_2 services;
    public final int kind;

    public M0_2(X0 sink, t0_2 services, int kind) {
        this.sink = sink;
        this.services = services;
        this.kind = kind;
    }

    public void b(long delayMillis) {
    }
}
