package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement config: flags read as their defaults. */
public class MeasurementConfig {
    public Object d;
    public Object e;

    public boolean w() {
        return false;
    }

    public boolean s(Object appId, MeasurementFlag flag) {
        return Boolean.TRUE.equals(flag.a(null));
    }

    public long p(String appId, MeasurementFlag flag) {
        return ((Number) flag.a(null)).longValue();
    }
}
