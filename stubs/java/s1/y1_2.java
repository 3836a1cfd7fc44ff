package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The engagement batch handler. */
public class y1_2 {
    public o_2 c;

    public void a(boolean a, boolean b, long time) {
    }
}
