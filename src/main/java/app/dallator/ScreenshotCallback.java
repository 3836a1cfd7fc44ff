package app.dallator;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Bitmap;

import app.messenger.CaptureStartTask;

/**
 * Delivers an accessibility-service screenshot to the task's listener.
 */
public final class ScreenshotCallback implements AccessibilityService.TakeScreenshotCallback {
  public final CaptureStartTask task;

  public ScreenshotCallback(CaptureStartTask task) {
    this.task = task;
  }

  @Override
  public final void onSuccess(AccessibilityService.ScreenshotResult result) {
    // 获取截图数据
    if (task.notifyOnCapture) {
      task.holder.handler.sendEmptyMessage(1);
    }
    // The handler message goes out before delivery. wrapHardwareBuffer yields an immutable
    // hardware bitmap that must be copied before its pixels are read; the bitmap keeps its own
    // reference to the buffer, so the result's buffer is closed at once.
    Bitmap bitmap = Bitmap.wrapHardwareBuffer(result.getHardwareBuffer(), result.getColorSpace());
    result.getHardwareBuffer().close();
    task.listener.onScreenshot(bitmap);
  }

  /**
   * The numeric error code is passed on as decimal text.
   */
  @Override
  public final void onFailure(int errorCode) {
    task.listener.onCaptureError(Integer.toString(errorCode));
  }
}
