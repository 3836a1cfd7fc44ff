package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

/** Stand-in for the Play services measurement flag-set supplier (not served). */
public final class i3_2 {
    public static final Supplier<i3_2> c = new Supplier<i3_2>() {
        private final i3_2 flags = new i3_2();

        @Override
        public i3_2 get() {
            return flags;
        }
    };

    private i3_2() {
    }
}
