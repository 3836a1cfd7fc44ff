/*
 * Builds a gesture from a single-point Path at (x, y) and dispatches it through
 * AppHelper.accessService. It does nothing when no service is set. mode picks both the stroke
 * shape and the GestureCallback variant that decides when touch mode comes back.
 */
package app.camera;

import android.accessibilityservice.GestureDescription;
import android.graphics.Path;

import com.mivotro.reader.TalkBackService;

import app.dallator.AppHelper;
import app.dallator.GestureCallback;

/**
 * Dispatches one gesture at (x, y) on the service. Modes: 0 tap, 1 double tap, 2 long press (the
 * AI tap lists, touch mode untouched); 3 long press and 4 tap after the caller cleared touch mode,
 * which the gesture callback turns back on.
 */
public final class DelayedGesture implements Runnable {
    public final int x;
    public final int y;
    public final int mode;

    public DelayedGesture(int x, int y, int mode) {
        this.x = x;
        this.y = y;
        this.mode = mode;
    }

    @Override
    public final void run() {
        TalkBackService service = AppHelper.accessService;
        if (service == null) {
            return;
        }
        Path path = new Path();
        path.moveTo(x, y);
        GestureDescription gesture;
        switch (mode) {
            case 1:
                // Double tap: two 5 ms strokes at the same point, with the second starting 100 ms
                // after the first.
                gesture = AppHelper.buildGesture(new GestureDescription.StrokeDescription(path, 0L, 5L),
                        new GestureDescription.StrokeDescription(path, 100L, 5L));
                break;
            case 2:
            case 3:
                // Modes 2 and 3 give the same long press; they differ only in the callback chosen
                // below.
                gesture = AppHelper.longPressGesture(x, y);
                break;
            default:
                // Modes 0 and 4, and any unknown mode, give a single 5 ms tap.
                gesture = AppHelper.buildGesture(new GestureDescription.StrokeDescription(path, 0L, 5L));
        }
        // Only the dispatch is guarded; an exception from it is logged and the callback is never
        // called.
        try {
            // GestureCallback 0 turns touch mode back on 1.5 s after the tap, 1 at once, 2 not at all.
            service.dispatchGesture(gesture, new GestureCallback(mode == 4 ? 0 : mode == 3 ? 1 : 2), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
