package s1;

/** Stand-in for a Play services measurement holder (not served): b is the services. */
public class MeasurementServicesHolder {
    public Object b;
}
