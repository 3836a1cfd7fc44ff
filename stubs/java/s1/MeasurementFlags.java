package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The flags used here, all at their defaults (off, zero). */
public final class MeasurementFlags {
    public static final MeasurementFlag D = new MeasurementFlag(0L);
    public static final MeasurementFlag E_2 = new MeasurementFlag(0L);
    public static final MeasurementFlag N0 = new MeasurementFlag(Boolean.FALSE);
    public static final MeasurementFlag T0 = new MeasurementFlag(Boolean.FALSE);
    public static final MeasurementFlag v0 = new MeasurementFlag(0L);
    public static final MeasurementFlag w0 = new MeasurementFlag(0);

    private MeasurementFlags() {
    }
}
