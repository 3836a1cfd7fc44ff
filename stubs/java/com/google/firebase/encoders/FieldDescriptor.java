package com.google.firebase.encoders;

import java.util.Map;

/** Stand-in for the Firebase encoders field descriptor: a field name and its annotations by type. */
public final class FieldDescriptor {
    public final String name;
    public final Map annotations;

    public FieldDescriptor(String name, Map annotations) {
        this.name = name;
        this.annotations = annotations;
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + name + ", properties=" + annotations.values() + "}";
    }
}
