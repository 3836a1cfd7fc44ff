/*
 * Receives either a captured screen bitmap or an error text from capture code.
 */
package app.dallator;

import android.graphics.Bitmap;

public interface ScreenshotListener {
  void onCaptureError(String error);

  void onScreenshot(Bitmap bitmap);
}
