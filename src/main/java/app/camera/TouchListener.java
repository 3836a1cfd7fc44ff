/*
 * Touch listener whose type decides its role. Type 0 forwards every event to a CameraActivity's
 * gesture detector. Other types read a PopupHost and run its popupTask after a 250 ms hold inside
 * the showing popup. The target must match the type, or the cast throws.
 */
package app.camera;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.mivotro.reader.CameraActivity;

import app.tasks.PopupHost;
import app.tasks.PopupTask;

public final class TouchListener implements View.OnTouchListener {
    public final int type;
    public final Object target;

    public TouchListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (type) {
            case 0:
                ((CameraActivity) target).gestureDetector.onTouchEvent(event);
                // Returns true whatever the detector reports, so the view keeps receiving the full
                // gesture stream.
                return true;
            default: {
                PopupHost host = (PopupHost) target;
                PopupTask popupTask = host.popupTask;
                Handler handler = host.handler;
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Touch inside a showing popup: schedule the task.
                    PopupWindow popup = host.popup;
                    // Event coordinates relative to v are compared with the popup's size. Touches
                    // outside it, or touches while it is hidden, schedule nothing.
                    if (popup != null && popup.isShowing() && x >= 0 && x < host.popup.getWidth() && y >= 0
                            && y < host.popup.getHeight()) {
                        // Holding for 250 ms runs the task. Lifting the finger sooner, or a
                        // cancelled touch, removes it again below.
                        handler.postDelayed(popupTask, 250L);
                        return false;
                    }
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // removeCallbacks drops every pending post of the task, including ones left by
                    // repeated downs.
                    handler.removeCallbacks(popupTask);
                }
                // Never consumes events in popup mode, so the view's own handling still runs.
                return false;
            }
        }
    }
}
