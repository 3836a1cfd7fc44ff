package com.google.android.gms.common.api;

/** Stand-in for the Play services API options marker (not served). */
public interface ApiOptions {
}
