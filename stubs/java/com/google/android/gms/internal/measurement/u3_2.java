package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a Play services measurement flag-source holder (not served): c.b.b is the flag
 * source object.
 */
public class u3_2 {
    public static final u3_2 c = new u3_2(new v3_2());

    public final Holder b;

    public u3_2(Object source) {
        b = new Holder(source);
    }

    /** The supplier that hands out the flag source. */
    public static final class Holder {
        public final Object b;

        public Holder(Object source) {
            b = source;
        }
    }
}
