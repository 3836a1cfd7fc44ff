package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A stored timestamp. */
public class StoredTimestamp {
    private long value;

    public long a() {
        return value;
    }

    public void b(long value) {
        this.value = value;
    }
}
