package com.google.firebase.analytics.connector.internal;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for the Firebase Analytics connector registrar (not served). There is no analytics
 * service to connect to, so no connector is made.
 */
public final class AnalyticsConnectorRegistrar {
    private AnalyticsConnectorRegistrar() {
    }

    public static Object zza(ComponentContainer container) {
        return null;
    }
}
