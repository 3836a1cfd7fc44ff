package q;

/** Stand-in for a minified constraint-solver variable (not served): its nine strength slots. */
public class f {
    public final float[] i = new float[9];
}
