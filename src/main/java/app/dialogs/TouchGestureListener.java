/*
 * Raw touch handler for the virtual screen's editText. It records pointerCount for
 * GestureNavigationListener, toggles automatic reading on two quick two-finger downs, and forwards
 * other events to the activity's gestureDetector. On ACTION_MOVE it turns a drag into repeated
 * steps: each threshold distance along the locked axis reads the next or previous character, or
 * selects the next or previous unit. The fields hold per-gesture state that each ACTION_DOWN
 * resets.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

import com.mivotro.reader.R;
import com.mivotro.reader.editmode.VirtualScreenActivity;

import app.camera.CallbackHandler;
import app.audio.TtsManager;

public final class TouchGestureListener implements View.OnTouchListener {
    public final VirtualScreenActivity activity;
    /**
     * Copy of the last ACTION_DOWN event; moves measure their overall direction and elapsed time
     * from it.
     */
    public MotionEvent downEvent;
    /**
     * downX and downY are the stepping anchor, moved to the finger's position after each step.
     */
    public float downX;
    public float downY;
    /**
     * 0 until the drag passes the threshold, then 1 for horizontal and -1 for vertical.
     */
    public int gestureState;
    /**
     * Time of the last two-finger down; 0 means no first tap is pending.
     */
    public long lastTapTime;
    /**
     * True when the threshold was crossed within 80 ms of the down. While set, it blocks stepping.
     */
    public boolean quickSwipe;

    public TouchGestureListener(VirtualScreenActivity virtualScreenActivity) {
        this.activity = virtualScreenActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        // The low 8 bits hold the action.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        VirtualScreenActivity virtualScreenActivity = this.activity;
        // A double tap with two fingers toggles automatic reading
        if ((maskedAction == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_DOWN) && (virtualScreenActivity.pointerCount = event.getPointerCount()) == 2) {
            long currentTimeMillis = System.currentTimeMillis();
            // Two two-finger downs within 500 ms toggle reading. With an existing manager it stops
            // and announces. Otherwise it saves granularity to savedGranularity, forces granularity
            // 1, and posts mode 3 after 1 s.
            if (currentTimeMillis - this.lastTapTime < 500L) {
                virtualScreenActivity.talkBackService.stopSpeech();
                TtsManager ttsManager = virtualScreenActivity.speechOutputAlt;
                if (ttsManager != null) {
                    ttsManager.stopSpeaking();
                    virtualScreenActivity.reading = true;
                    virtualScreenActivity.speakText(virtualScreenActivity.getString(R.string.auto_reading_stopped));
                } else {
                    virtualScreenActivity.savedGranularity = virtualScreenActivity.granularity;
                    virtualScreenActivity.granularity = 1;
                    virtualScreenActivity.reading = false;
                    TtsManager newTtsManager = new TtsManager(virtualScreenActivity.talkBackService);
                    virtualScreenActivity.speechOutputAlt = newTtsManager;
                    newTtsManager.callback = new CallbackHandler(8, virtualScreenActivity);
                    virtualScreenActivity.editText.postDelayed(new DelayedAction(virtualScreenActivity, 3), 1000L);
                }
                // Cleared so that a third quick down starts a new pair instead of toggling again.
                this.lastTapTime = 0L;
                return true;
            }
            // The toggling down returned early above, so it never reaches gestureDetector.
            this.lastTapTime = currentTimeMillis;
        }
        // Every other event reaches the detector first, so flings and double taps are recognized
        // alongside the move steps below.
        virtualScreenActivity.gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Non-down actions other than ACTION_MOVE are consumed without effect.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - this.downEvent.getX();
                float dy = event.getY() - this.downEvent.getY();
                // A twentieth of the width, which is 54 px on a 1080 px view: half the fling
                // minimum used in GestureNavigationListener.
                int threshold = virtualScreenActivity.editText.getWidth() / 20;
                float x = event.getX();
                float y = event.getY();
                if (this.gestureState == 0) {
                    if (Math.abs(x - this.downX) > threshold || Math.abs(y - this.downY) > threshold) {
                        // The axis comes from the overall travel since the down, and each later
                        // move checks it again, so a drag that bends can switch from character
                        // steps to unit steps.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            this.gestureState = 1;
                        } else {
                            this.gestureState = -1;
                        }
                        // The anchor moves to the crossing point, so the first step needs another
                        // full threshold of travel.
                        this.downX = event.getX();
                        this.downY = event.getY();
                        this.quickSwipe = event.getEventTime() - this.downEvent.getEventTime() < 80;
                    }
                } else if (Math.abs(dx) > Math.abs(dy)) {
                    this.gestureState = 1;
                } else {
                    this.gestureState = -1;
                }
                // A quick swipe blocks stepping only until 300 ms after the down; after that the
                // drag steps normally.
                if (this.quickSwipe && event.getEventTime() - this.downEvent.getEventTime() > 300) {
                    this.quickSwipe = false;
                }
                int state = this.gestureState;
                if (state == 1 && !this.quickSwipe) {
                    float startX = this.downX;
                    // At most one step per move event. From anchor 100 with threshold 54, a move
                    // to 160 reads the next character and moves the anchor to 160, so the next
                    // step needs x beyond 214.
                    if (x - startX > threshold) {
                        virtualScreenActivity.speak(virtualScreenActivity.readNextCharacter());
                        this.downX = x;
                        this.downY = y;
                        return true;
                    }
                    if (startX - x > threshold) {
                        virtualScreenActivity.speak(virtualScreenActivity.readPreviousCharacter());
                        this.downX = x;
                        this.downY = y;
                        return true;
                    }
                } else if (state == -1 && !this.quickSwipe) {
                    float startY = this.downY;
                    if (y - startY > threshold) {
                        virtualScreenActivity.speak(VirtualScreenActivity.selectNextUnit(virtualScreenActivity));
                        this.downX = x;
                        this.downY = y;
                        return true;
                    }
                    if (startY - y > threshold) {
                        virtualScreenActivity.speak(VirtualScreenActivity.selectPreviousUnit(virtualScreenActivity));
                        this.downX = x;
                        this.downY = y;
                    }
                }
            }
            return true;
        }
        // obtain copies the event because the framework reuses the instance it passes in, and
        // downEvent must outlive this call.
        this.downEvent = MotionEvent.obtain(event);
        this.downX = this.downEvent.getX();
        this.downY = this.downEvent.getY();
        this.quickSwipe = false;
        this.gestureState = 0;
        return true;
    }
}
