package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A holder of the service connection. */
public class ServiceConnectionHolder {
    public Object d;
}
