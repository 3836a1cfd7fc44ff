package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The flags used here, all at their defaults (off, zero). */
public final class G_2 {
    public static final F_2 D = new F_2(0L);
    public static final F_2 E_2 = new F_2(0L);
    public static final F_2 N0 = new F_2(Boolean.FALSE);
    public static final F_2 T0 = new F_2(Boolean.FALSE);
    public static final F_2 v0 = new F_2(0L);
    public static final F_2 w0 = new F_2(0);

    private G_2() {
    }
}
