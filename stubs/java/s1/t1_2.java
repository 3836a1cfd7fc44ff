package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The upload counters; i is the last-upload time. */
public class t1_2 {
    public final P1_2 controller;
    public final f0_2 i = new f0_2();

    public t1_2(P1_2 controller) {
        this.controller = controller;
    }

    public void k() {
    }
}
