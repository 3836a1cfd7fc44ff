package com.google.firebase.components;

/** Stand-in for the Firebase components factory callback (not served). */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
