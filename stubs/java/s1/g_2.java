package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement config: flags read as their defaults. */
public class g_2 {
    public Object d;
    public Object e;

    public boolean w() {
        return false;
    }

    public boolean s(Object appId, F_2 flag) {
        return Boolean.TRUE.equals(flag.a(null));
    }

    public long p(String appId, F_2 flag) {
        return ((Number) flag.a(null)).longValue();
    }
}
