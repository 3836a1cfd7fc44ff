package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The event database; there is none. */
public class EventDatabase {
    public void i() {
    }

    public long O() {
        return 0L;
    }

    public boolean I(String appId, Object config) {
        return false;
    }

    public long D() {
        return 0L;
    }
}
