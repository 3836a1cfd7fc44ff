/*
 * A preview surface that takes every camera callback itself, while the camera field is opened and
 * released by CameraSurfaceCallback as the surface comes and goes. A successful autofocus, or
 * run() standing in for one, calls takePicture with this view as both shutter and JPEG callback.
 * The shutter plays a sound, and the JPEG bytes go to the activity before the preview restarts.
 * Preview frames and detected faces are passed on to optional listeners set through the setters.
 */
package app.camera2;

import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivotro.reader.CameraActivity;

import java.util.Arrays;

public final class CameraPreview extends SurfaceView implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.ShutterCallback, Camera.PreviewCallback, Camera.FaceDetectionListener, Runnable {
    /**
     * Null while no camera is open, including after the surface is destroyed or opening failed.
     */
    public Camera camera;
    public CameraActivity activity;
    public Camera.FaceDetectionListener faceListener;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view.
     */
    public final Handler handler = new Handler();
    public final SoundPool shutterSound;
    public Camera.PreviewCallback previewCallback;

    public CameraPreview(CameraActivity activity) {
        super(activity);
        // Up to four sounds may overlap on the music stream.
        shutterSound = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                .build();
        SurfaceHolder holder = getHolder();
        holder.addCallback(new CameraSurfaceCallback(this));
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (success) {
                try {
                    // Raw data is not requested; only the shutter and JPEG callbacks are set.
                    camera.takePicture(this, null, this);
                    // Drops any run() still queued on this handler, so a pending forced capture
                    // does not take a second picture.
                    handler.removeCallbacks(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Log.d("CameraView", Arrays.toString(faces));
        // Empty face arrays are not forwarded.
        if (faces.length > 0 && faceListener != null) {
            faceListener.onFaceDetection(faces, camera);
        }
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        CameraActivity listener = activity;
        if (listener != null) {
            listener.onPictureTaken(data, camera);
        }
        // The surface callback nulls the field on destroy, so a picture arriving afterwards does
        // not restart a released camera.
        if (this.camera == null) {
            return;
        }
        camera.cancelAutoFocus();
        // Preview stops when a picture is taken and must be restarted for further frames and
        // captures.
        camera.startPreview();
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Only forward complete NV21 frames (width * height * 1.5 bytes).
        if (data.length == camera.getParameters().getPreviewSize().width * camera.getParameters().getPreviewSize().height * 1.5 && previewCallback != null) {
            // A 640 by 480 preview needs 460800 bytes; any other length is dropped, as is every
            // frame while no callback is set.
            previewCallback.onPreviewFrame(data, camera);
        }
    }

    @Override
    public final void onShutter() {
        // Plays at half volume on both channels, with no loop and at normal rate.
        shutterSound.play(0, 0.5f, 0.5f, 0, 0, 1.0f);
    }

    @Override
    public final void run() {
        // Treats a forced run as a successful focus, so a picture is taken without waiting for the
        // autofocus result.
        onAutoFocus(true, camera);
    }

    public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        // Passing null stops forwarding.
        faceListener = listener;
    }

    /**
     * "torch" keeps the flash lit continuously. Either choice replaces the "auto" mode set when
     * the surface changes. Ignored while no camera is open, or when the camera does not list the
     * mode (no flash), as setParameters would throw.
     */
    public void setFlashMode(boolean on) {
        Camera cam = camera;
        if (cam == null) {
            return;
        }
        Camera.Parameters params = cam.getParameters();
        // Only the mode being requested is checked, so turning the torch off still works when
        // torch is not listed.
        if (params.getSupportedFlashModes() == null || !params.getSupportedFlashModes().contains(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF)) {
            return;
        }
        if (on) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        camera.setParameters(params);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        // Passing null stops forwarding frames.
        previewCallback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The preview leaves its window when the camera screen goes; its sound pool goes with it.
        shutterSound.release();
    }
}
