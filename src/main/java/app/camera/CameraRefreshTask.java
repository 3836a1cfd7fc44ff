package app.camera;

import com.mivotro.reader.CameraActivity;

import app.callback.MultiCallback;

/**
 * Every field value runs the same branch. The owner of the callback must be a CameraOcrCallback,
 * and voice input restarts only while the language radio button is checked.
 */
public final class CameraRefreshTask implements Runnable {
    public final int field;
    public final MultiCallback callback;

    public CameraRefreshTask(MultiCallback callback, int field) {
        this.field = field;
        this.callback = callback;
    }

    @Override
    public void run () {
        switch (field) {
            case 0: {
                // Casting fails with ClassCastException if the owner is any other type.
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.langRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            case 1: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.langRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            case 2: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.langRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            case 3: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.langRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
            default: {
                CameraOcrCallback ocrCallback = (CameraOcrCallback) callback.owner;
                if (ocrCallback.activity.langRadioButton.isChecked()) {
                    CameraActivity.startVoiceInput(ocrCallback.activity);
                }
                break;
            }
        }
    }

}
