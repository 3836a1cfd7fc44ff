package com.google.android.gms.internal.measurement;

/**
 * Stand-in for Play services measurement flags (not served): with no Play services every flag
 * reads as its default.
 */
public final class k3_2 {
    public static final Flag b = new Flag(0L);
    public static final Flag k0 = new Flag(0L);
    public static final Flag u0 = new Flag("");
    public static final Flag N = new Flag("");

    private k3_2() {
    }

    /** One flag and its default value. */
    public static final class Flag {
        private final Object value;

        public Flag(Object value) {
            this.value = value;
        }

        public Object b() {
            return value;
        }
    }
}
