/*
 * Click handler for camera-screen views, chosen by kind. Kind 0 focuses and captures. Every other
 * kind resets the preview's spoken description and then posts a follow-up action 100 ms later on
 * the clicked view: kind 1 posts action 19 and all other kinds post action 20.
 */
package app.camera;

import android.view.View;

import app.anim.ActionRunnable;

import com.mivotro.reader.R;
import com.mivotro.reader.CameraActivity;

public final class CameraViewClickListener implements View.OnClickListener {
    /**
     * 0 captures, 1 posts action 19, and any other value posts action 20.
     */
    public final int kind;

    public final CameraActivity activity;

    public CameraViewClickListener(CameraActivity cameraActivity, int kind) {
        this.kind = kind;
        this.activity = cameraActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CameraActivity cameraActivity;
        switch (this.kind) {
            case 0:
                this.activity.focusAndCapture();
                return;
            case 1:
                // The description is reset right away, while the follow-up action runs only after
                // the delay.
                cameraActivity = this.activity;
                cameraActivity.preview.setContentDescription(cameraActivity.getString(R.string.camera_preview));
                view.postDelayed(new ActionRunnable(19, this), 100L);
                return;
            default:
                cameraActivity = this.activity;
                cameraActivity.preview.setContentDescription(cameraActivity.getString(R.string.camera_preview));
                view.postDelayed(new ActionRunnable(20, this), 100L);
                return;
        }
    }
}
