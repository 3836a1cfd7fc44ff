/*
 * Maps gestures on the camera preview to actions on a CameraActivity. A horizontal fling cycles
 * the language: in activity mode 1 it steps through 10 scan languages, writing langPosition and
 * langCode, and in other modes through 20 languages, writing langIndex and langTag. Vertical
 * flings click the up or down button. A tap triggers focus and capture only when no fling was
 * handled since the last onDown, which clears flingHandled. The scan arrays need at least 10
 * entries and the language arrays at least 20.
 */
package app.camera;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;

import com.mivotro.reader.CameraActivity;

import app.dallator.AppHelper;

public final class CameraGestureListener implements GestureDetector.OnGestureListener {
    /**
     * Set by any fling that passes a threshold and cleared on each onDown.
     */
    public boolean flingHandled;
    /**
     * Set in onDown and never cleared here, so onFling only ignores flings that arrive before the
     * first onDown.
     */
    public boolean pressed;
    public final CameraActivity activity;
    public final String[] scanLangNames;
    public final String[] scanLangCodes;
    public final String[] langNames;
    public final String[] langCodes;
    public final Button upButton;
    public final Button downButton;

    public CameraGestureListener(CameraActivity activity, String[] scanLangNames, String[] scanLangCodes,
                          String[] langNames, String[] langCodes, Button upButton, Button downButton) {
        this.activity = activity;
        this.scanLangNames = scanLangNames;
        this.scanLangCodes = scanLangCodes;
        this.langNames = langNames;
        this.langCodes = langCodes;
        this.upButton = upButton;
        this.downButton = downButton;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.i("Gesture onDown", "" + e.getPointerCount());
        pressed = true;
        flingHandled = false;
        // TouchListener ignores this return value and consumes every event anyway.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("Gesture onFling", "" + e2.getPointerCount());
        if (!pressed) {
            return true;
        }
        float xVel = Math.abs(velocityX);
        float yVel = Math.abs(velocityY);
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Both thresholds come from the preview width: a width of 1080 requires 108 px of travel
        // on either axis.
        int horizontalThreshold = activity.preview.getWidth() / 10;
        int verticalThreshold = activity.preview.getWidth() / 10;

        // The dominant axis is chosen by absolute velocity, and ties go to the vertical branches.
        // A rightward fling steps the language backward.
        if (yVel < xVel && dx > horizontalThreshold) {
            // 水平滑动 - 右
            if (activity.mode == 1) {
                activity.langPosition--;
                if (activity.langPosition < 0) {
                    // Wraps to 9, the last of the 10 scan languages.
                    activity.langPosition = 9;
                }
                activity.langCode = scanLangCodes[activity.langPosition];
                AppHelper.announceText(scanLangNames[activity.langPosition]);
            } else {
                activity.langIndex--;
                if (activity.langIndex < 0) {
                    // Wraps to 19, the last of the 20 languages.
                    activity.langIndex = 19;
                }
                activity.langTag = langCodes[activity.langIndex];
                AppHelper.announceText(langNames[activity.langIndex]);
            }
            flingHandled = true;
            return true;
        } else if (yVel < xVel && dx < -horizontalThreshold) {
            // 水平滑动 - 左
            if (activity.mode == 1) {
                // A leftward fling steps forward, wrapping from 9 back to 0.
                activity.langPosition++;
                if (activity.langPosition >= 10) {
                    activity.langPosition = 0;
                }
                activity.langCode = scanLangCodes[activity.langPosition];
                AppHelper.announceText(scanLangNames[activity.langPosition]);
            } else {
                activity.langIndex++;
                if (activity.langIndex >= 20) {
                    activity.langIndex = 0;
                }
                activity.langTag = langCodes[activity.langIndex];
                AppHelper.announceText(langNames[activity.langIndex]);
            }
            flingHandled = true;
            return true;
        } else if (xVel <= yVel && dy < -verticalThreshold) {
            // 上滑
            upButton.performClick();
            flingHandled = true;
            return true;
        } else if (xVel <= yVel && dy > verticalThreshold) {
            // 下滑
            downButton.performClick();
            flingHandled = true;
        }
        // Flings below the thresholds still return true but leave flingHandled false, so a later
        // tap still captures.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Skips capture if a fling was handled since the last onDown.
        if (!flingHandled) {
            activity.focusAndCapture();
        }
        return true;
    }
}
