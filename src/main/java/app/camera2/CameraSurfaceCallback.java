package app.camera2;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Manages the camera's lifecycle for a CameraPreview in step with its surface.
 */
public final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    public final CameraPreview preview;

    public CameraSurfaceCallback(CameraPreview cameraPreview) {
        preview = cameraPreview;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraPreview cameraPreview = preview;
        Camera camera = cameraPreview.camera;
        // The camera is null when opening failed in surfaceCreated or after surfaceDestroyed.
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        params.setRotation(90);
        // Modes the camera does not list make setParameters throw, so only listed ones are set.
        if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // An empty size list leaves the camera's default picture size.
        if (!sizes.isEmpty()) {
            // Pick the wider of the first and last supported picture sizes.
            Camera.Size first = sizes.get(0);
            Camera.Size last = sizes.get(sizes.size() - 1);
            Camera.Size chosen = last.width > first.width ? last : first;
            params.setPictureSize(chosen.width, chosen.height);
        }
        // A camera without a flash lists no flash modes (null).
        if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
        params.getSupportedPreviewSizes();
        cameraPreview.camera.setDisplayOrientation(90);
        cameraPreview.camera.setParameters(params);
        // Face detection can only start once the preview is running, so this order must hold.
        cameraPreview.camera.startPreview();
        try {
            cameraPreview.camera.startFaceDetection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        CameraPreview cameraPreview = preview;
        try {
            // The preview itself receives face and frame callbacks.
            cameraPreview.camera = Camera.open();
            cameraPreview.camera.setPreviewDisplay(holder);
            cameraPreview.camera.setFaceDetectionListener(cameraPreview);
            cameraPreview.camera.setPreviewCallback(cameraPreview);
        } catch (IOException | RuntimeException e) {
            // Open throws when the camera is in use or unavailable, and gives null with no back
            // camera. Releasing and nulling the camera makes surfaceChanged skip setup.
            if (cameraPreview.camera != null) {
                cameraPreview.camera.release();
            }
            cameraPreview.camera = null;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        CameraPreview cameraPreview = preview;
        // No camera when opening failed in surfaceCreated.
        if (cameraPreview.camera == null) {
            return;
        }
        try {
            cameraPreview.camera.stopFaceDetection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cameraPreview.camera.stopPreview();
        // The callback is cleared before release so no frame reaches a released camera.
        cameraPreview.camera.setPreviewCallback(null);
        cameraPreview.camera.release();
        cameraPreview.camera = null;
    }
}
