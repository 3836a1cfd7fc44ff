package d;

/** Stand-in for a minified Play services measurement holder (not served): b is the services. */
public class z_2 {
    public Object b;
}
