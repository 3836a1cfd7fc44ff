/*
 * Listens to several camera-screen toggles, one per kind. Kind 0 switches the activity into mode 1
 * and clears question and speech state, kind 1 schedules a delayed action, kind 2 turns the
 * preview flash on or off, and any other kind restores the preview description and clears the busy
 * flag.
 */
package app.camera;

import android.widget.CompoundButton;

import com.baidu.mobstat.StatService;
import com.mivotro.reader.R;
import com.mivotro.reader.CameraActivity;

import app.dallator.SpeechListener;
import app.anim.ActionRunnable;

public final class CameraSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the toggle being handled. Every value above 2 takes the default branch.
     */
    public final int kind;

    public final CameraActivity activity;

    public CameraSwitchListener(CameraActivity cameraActivity, int kind) {
        this.kind = kind;
        this.activity = cameraActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CameraActivity cameraActivity = this.activity;
        switch (this.kind) {
            case 0:
                if (isChecked) {
                    cameraActivity.mode = 1;
                    cameraActivity.pendingQuestion = null;
                    // describeRadioButton is unchecked by hand so only one mode stays selected.
                    cameraActivity.describeRadioButton.setChecked(false);
                    cameraActivity.preview.setContentDescription(cameraActivity.getString(R.string.camera_preview_reset));
                    SpeechListener speechListener = cameraActivity.speechHelper;
                    if (speechListener != null) {
                        speechListener.cancelRecognition();
                    }
                    StatService.onPageStart(cameraActivity, "文字识别");
                    return;
                }
                // Unchecking only closes the analytics page that checking opened.
                StatService.onPageEnd(cameraActivity, "文字识别");
                return;
            case 1:
                // Runs whether the button was checked or unchecked. Action 18 is posted on the
                // question button with a 3 second delay.
                cameraActivity.questionRadioButton.postDelayed(new ActionRunnable(18, this), 3000L);
                return;
            case 2:
                // The checked state is passed straight through as the flash on/off flag.
                cameraActivity.preview.setFlashMode(isChecked);
                return;
            default:
                cameraActivity.preview.setContentDescription(cameraActivity.getString(R.string.camera_preview));
                // Clears busy right after resetting the description, whatever the value of
                // isChecked.
                cameraActivity.busy = false;
                return;
        }
    }
}
