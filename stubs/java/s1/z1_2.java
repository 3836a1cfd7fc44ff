package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement session. */
public class z1_2 {
    public Object b;
    public boolean e;
    public y1_2 g;

    public void i() {
    }
}
