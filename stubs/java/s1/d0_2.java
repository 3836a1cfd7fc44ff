package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The upload coordinator. */
public class d0_2 {
    public final P1_2 a;

    public d0_2(P1_2 controller) {
        a = controller;
    }
}
