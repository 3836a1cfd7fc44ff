package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. One flag with its default value. */
public class MeasurementFlag {
    private final Object value;

    public MeasurementFlag(Object value) {
        this.value = value;
    }

    public Object a(Object unused) {
        return value;
    }
}
