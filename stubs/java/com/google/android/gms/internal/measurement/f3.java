package com.google.android.gms.internal.measurement;

/** Stand-in for a Play services measurement flag-source holder (not served); see u3_2. */
public final class f3 {
    public static final u3_2 c = new u3_2(new g3_2());

    private f3() {
    }
}
