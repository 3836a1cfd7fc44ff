/*
 * Keeps the service and the node until the screenshot arrives. The cropped node area and the full
 * screenshot then go to OcrHelper.recognizeText together, with this object passed on to
 * ResultCallback.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mivotro.reader.TalkBackService;

import app.dallator.OcrHelper;
import app.dallator.ScreenshotListener;

/**
 * Auto OCR of a focused node that has no text: takes a screenshot, crops it to the node and hands
 * the crop to OCR; ResultCallback speaks the text if the node still has focus.
 */
public final class PendingResult implements ScreenshotListener {
    public final TalkBackService service;
    public final AccessibilityNodeInfo nodeInfo;

    public PendingResult(TalkBackService service, AccessibilityNodeInfo nodeInfo) {
        this.service = service;
        this.nodeInfo = nodeInfo;
    }

    @Override
    public final void onScreenshot(Bitmap bitmap) {
        Rect rect = new Rect();
        nodeInfo.getBoundsInScreen(rect);
        // intersect clips rect to the bitmap and is false when they do not overlap. An area of 10
        // px or less on either side, e.g. bounds 0,0 to 8,40, is dropped, and the screenshot is
        // recycled because nothing else will use it.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || rect.width() <= 10 || rect.height() <= 10) {
            bitmap.recycle();
            return;
        }
        // ResultCallback recycles the full screenshot once the text is back.
        OcrHelper.recognizeText(Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()), new ResultCallback(this, bitmap));
    }

    /**
     * Capture errors are ignored: no OCR runs and nothing is spoken.
     */
    @Override
    public final void onCaptureError(String error) {
    }
}
