/*
 * Requests the screenshot from whichever thread runs this task. The result is delivered on the
 * service's main executor to a ScreenshotCallback that holds this task, and through it the holder,
 * listener and notifyOnCapture flag. An exception thrown synchronously by the request is reported
 * to the listener as its toString text instead of propagating. Results and failures that arrive
 * later go through the callback.
 */
package app.messenger;

import android.view.Display;

import com.mivotro.reader.TalkBackService;

import app.capture.CaptureHolder;
import app.dallator.ScreenshotCallback;
import app.dallator.ScreenshotListener;

/**
 * Takes the accessibility screenshot (API 30+) once the dim overlay is out of the way;
 * notifyOnCapture tells ScreenshotCallback to show the overlay again.
 */
public final class CaptureStartTask implements Runnable {
    public final TalkBackService service;
    public final boolean notifyOnCapture;
    public final CaptureHolder holder;
    public final ScreenshotListener listener;

    public CaptureStartTask(TalkBackService service, boolean notifyOnCapture, CaptureHolder holder, ScreenshotListener listener) {
        this.service = service;
        this.notifyOnCapture = notifyOnCapture;
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // Only the default display is captured.
            service.takeScreenshot(Display.DEFAULT_DISPLAY, service.getMainExecutor(), new ScreenshotCallback(this));
        } catch (Exception e) {
            listener.onCaptureError(e.toString());
        }
    }
}
