/*
 * Handles the checked state of one camera mode button. Checking it sets the activity's mode to 2,
 * clears any pending question, unchecks the paired radio button, resets the preview's spoken
 * description and cancels speech recognition, then opens an analytics page. Unchecking only closes
 * that page.
 */
package app.camera;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.mivotro.reader.R;
import com.mivotro.reader.CameraActivity;

import app.dallator.SpeechListener;

public final class CameraModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CameraActivity activity;
    /**
     * The other mode button, unchecked here so the two buttons stay mutually exclusive.
     */
    public final RadioButton radioButton;

    public CameraModeCheckListener(CameraActivity cameraActivity, RadioButton radioButton) {
        this.activity = cameraActivity;
        this.radioButton = radioButton;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CameraActivity cameraActivity = this.activity;
        if (!isChecked) {
            StatService.onPageEnd(cameraActivity, "环境识别");
            return;
        }
        cameraActivity.mode = 2;
        cameraActivity.pendingQuestion = null;
        this.radioButton.setChecked(false);
        cameraActivity.preview.setContentDescription(cameraActivity.getString(R.string.camera_preview_reset));
        SpeechListener speechListener = cameraActivity.speechHelper;
        // The speech helper can be null, so recognition is cancelled only when one exists.
        if (speechListener != null) {
            speechListener.cancelRecognition();
        }
        StatService.onPageStart(cameraActivity, "环境识别");
    }
}
