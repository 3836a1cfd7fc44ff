package com.google.android.gms.internal.measurement;

/** Stand-in for a Play services measurement flag source (not served): it carries no flags. */
public class v3_2 {
}
