/*
 * Clears the service's gestureInProgress flag when a dispatched gesture completes or is cancelled,
 * so either outcome ends the in-progress state.
 */
package app.camera;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;

import com.mivotro.reader.TalkBackService;

public final class GestureCallback extends AccessibilityService.GestureResultCallback {
    public final TalkBackService service;


    public GestureCallback(TalkBackService service) {
        this.service = service;
    }

    @Override
    public final void onCancelled(GestureDescription gestureDescription) {
        service.gestureInProgress = false;
    }

    @Override
    public final void onCompleted(GestureDescription gestureDescription) {
        service.gestureInProgress = false;
    }
}
