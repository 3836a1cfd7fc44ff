package com.google.android.gms.common.api;

/** Stand-in for a Play services OAuth scope (not served): the scope's URI, equal by value. */
public final class Scope {
    public final String scopeUri;

    public Scope(String uri) {
        // Unlike Play services, an empty URI is accepted.
        scopeUri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
