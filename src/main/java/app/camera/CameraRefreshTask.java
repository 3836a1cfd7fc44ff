/*
 * Runnable that reaches a CameraActivity through the owner of a MultiCallback and may restart
 * voice input on it. The activity and the radio button state are read when the task runs, not when
 * it is built. A MultiCallback owned by any other type makes the cast throw ClassCastException at
 * run time.
 */
package app.camera;

import com.mivotro.reader.CameraActivity;

import app.callback.MultiCallback;

/**
 * Every step runs the same branch. The owner of the callback must be a CameraOcrCallback,
 * and voice input restarts only while the visual question radio button is checked.
 */
public final class CameraRefreshTask implements Runnable {
    /**
     * Chosen at construction; run dispatches on it, but no value changes the outcome.
     */
    public final int step;
    public final MultiCallback callback;

    public CameraRefreshTask(MultiCallback callback, int step) {
        this.step = step;
        this.callback = callback;
    }

    @Override
    public void run () {
        switch (step) {
            case 0: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                // The check happens at run time, so unchecking the radio button between posting
                // and running stops the restart.
                if (ocrCallback.activity.questionRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            case 1: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.questionRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            case 2: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.questionRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            case 3: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.questionRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            default: {
                // Catches any step outside 0 to 3, negatives included.
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.questionRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
        }
    }

}
