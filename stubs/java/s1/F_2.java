package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. One flag with its default value. */
public class F_2 {
    private final Object value;

    public F_2(Object value) {
        this.value = value;
    }

    public Object a(Object unused) {
        return value;
    }
}
