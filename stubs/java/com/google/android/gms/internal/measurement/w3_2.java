package com.google.android.gms.internal.measurement;

/** Stand-in for a Play services measurement boolean flag (not served): reads as false. */
public final class w3_2 {
    public static final k3_2.Flag a = new k3_2.Flag(Boolean.FALSE);

    private w3_2() {
    }
}
