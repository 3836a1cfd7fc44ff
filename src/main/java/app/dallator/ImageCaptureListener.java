/*
 * Takes one frame from an ImageReader fed by a screen projection, hands it to a ScreenshotListener
 * as a bitmap, then tears the capture down. The first plane of the frame is copied into an
 * ARGB_8888 bitmap and the listener runs. The bitmap is then recycled, and the image, virtual
 * display, projection and the service's foreground state are released in that order before the
 * reader closes.
 */
package app.dallator;

import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;

import app.capture.CaptureHolder;

import com.mivotro.reader.TalkBackService;

import java.nio.ByteBuffer;

public final class ImageCaptureListener implements ImageReader.OnImageAvailableListener {
  public final ScreenshotListener listener;
  public final VirtualDisplay virtualDisplay;
  public final MediaProjection projection;
  public final TalkBackService service;
  public final boolean reshowOverlay;
  public final CaptureHolder holder;

  public ImageCaptureListener(
      ScreenshotListener listener, VirtualDisplay virtualDisplay,
      MediaProjection projection, TalkBackService service,
      boolean reshowOverlay, CaptureHolder holder) {
    this.listener = listener;
    this.virtualDisplay = virtualDisplay;
    this.projection = projection;
    this.service = service;
    this.reshowOverlay = reshowOverlay;
    this.holder = holder;
  }

  @Override
  public final void onImageAvailable(ImageReader reader) {
    // acquireLatestImage skips older queued frames and yields null when none is ready, in which
    // case nothing happens.
    Image image = reader.acquireLatestImage();
    if (image != null) {
      Image.Plane[] planes = image.getPlanes();
      ByteBuffer buffer = planes[0].getBuffer();
      int width = image.getWidth();
      int height = image.getHeight();
      if (height < 1) {
        image.close();
        return;
      } else {
        // Example: rowStride 4352, pixelStride 4 and width 1080 leave 32 padding bytes, which is 8
        // extra pixels, so the bitmap is 1088 wide.
        int pixelStride = planes[0].getPixelStride();
        // The bitmap width includes the row padding of the buffer
        Bitmap bitmap = Bitmap.createBitmap((planes[0].getRowStride() - pixelStride * width) / pixelStride + width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        listener.onScreenshot(bitmap);
        // The listener must be done with the bitmap before it returns, since the bitmap is
        // recycled right after.
        bitmap.recycle();
        image.close();
        virtualDisplay.release();
        projection.stop();
        this.service.stopForeground(true);
        if (reshowOverlay) {
          holder.handler.sendEmptyMessage(1);
        }
      }
      // Closed only once a frame was taken: with no image ready yet, the reader, display and
      // projection stay open for a later frame.
      reader.close();
    }
  }
}
