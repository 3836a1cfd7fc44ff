package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. An upload controller part. */
public class b0_2 {
    public final P1_2 controller;
    public final int kind;

    public b0_2(P1_2 controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    public void k() {
    }
}
