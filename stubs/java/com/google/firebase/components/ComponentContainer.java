package com.google.firebase.components;

/** Stand-in for the Firebase component container handed to a component factory (not served). */
public interface ComponentContainer {
}
