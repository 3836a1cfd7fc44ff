package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. An upload controller part. */
public class c_2 {
    public final P1_2 controller;

    public c_2(P1_2 controller) {
        this.controller = controller;
    }

    public void k() {
    }
}
