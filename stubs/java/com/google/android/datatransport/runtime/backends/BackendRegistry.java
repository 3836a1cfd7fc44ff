package com.google.android.datatransport.runtime.backends;

/** Stand-in for the Firebase transport backend registry (not served). */
public class BackendRegistry {
}
