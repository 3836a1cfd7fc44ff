package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The service connection holder. */
public class MeasurementServiceConnection {
    public MeasurementServiceClient c;
}
