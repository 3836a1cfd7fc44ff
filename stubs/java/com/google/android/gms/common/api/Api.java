package com.google.android.gms.common.api;

/** Stand-in for a Play services API descriptor (not served): the API's name. */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
