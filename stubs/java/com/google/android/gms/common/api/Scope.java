package com.google.android.gms.common.api;

/** Stand-in for a Play services OAuth scope (not served): the scope's URI, equal by value. */
public final class Scope {
    public final String a;

    public Scope(String uri) {
        a = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && a.equals(((Scope) o).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

    @Override
    public String toString() {
        return a;
    }
}
