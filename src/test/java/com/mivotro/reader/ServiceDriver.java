/*
 * Exposes service start-up and gesture delivery as public static methods, so tests in other
 * packages can drive TalkBackService the same way ServiceJobsTest does.
 */
package com.mivotro.reader;

import org.robolectric.Robolectric;

/** Switches the service on as Android does and hands it gestures, for tests in other packages. */
public final class ServiceDriver {
    private ServiceDriver() {
    }

    public static TalkBackService connect() {
        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        service.onServiceConnected();
        return service;
    }

    public static void gesture(TalkBackService service, int id) {
        service.onGesture(id);
    }
}
