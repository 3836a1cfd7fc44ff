/*
 * run plays a cue and requests a screenshot with this object as the listener. onScreenshot routes
 * the bitmap by kind, either to OCR through TypedDelegate or to image description through
 * MultiCallback. onCaptureError reports a failed capture by speech and a cue. prompt must be set
 * before run for kinds 23 to 25, since it is appended to the question.
 */
package app.camera;

import android.graphics.Bitmap;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import app.callback.MultiCallback;
import app.dallator.AppHelper;
import app.dallator.OcrHelper;
import app.dallator.ScreenshotListener;
import app.service.TypedDelegate;

/**
 * Screenshot jobs of the service, posted on its handler. kind 27: OCR the screen into the
 * OcrOverlayView; 13 (SpeakScreenTextTask): OCR and speak; 14: describe the screen; 16: describe and
 * translate; 21: read the screen's text through the vision service; 23/24/25: ask the vision service
 * where to tap (points in the lower three quarters; tap, double tap, long press) for prompt.
 */
public class ScreenshotTask implements Runnable, ScreenshotListener {
    public final TalkBackService service;
    public final int kind;
    public String prompt;

    public ScreenshotTask(TalkBackService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        service.playCue("screen_shot");
        AppHelper.takeScreenshot(service, this);
    }

    @Override
    public final void onScreenshot(Bitmap bitmap) {
        // A null bitmap is treated like a capture failure.
        if (bitmap == null) {
            onCaptureError("");
            return;
        }
        switch (kind) {
            case 13:
                // Kind 13 is delegated as TypedDelegate type 28, while kind 27 keeps its own
                // number.
                OcrHelper.recognizeText(bitmap, new TypedDelegate(28, this));
                return;
            case 27:
                OcrHelper.recognizeText(bitmap, new TypedDelegate(27, this));
                return;
            case 14:
            case 16:
                // Kinds 14 and 16 share the question. MultiCallback receives kind to tell them
                // apart, along with the full bitmap.
                OcrHelper.describeBitmap(bitmap, "一句话描述这张图片", new MultiCallback(this, kind, bitmap));
                return;
            case 21:
                OcrHelper.describeBitmap(bitmap, "读出图片中的文字", new MultiCallback(this, kind, bitmap));
                return;
            default:
                // MultiCallback adds a quarter of the screen height back to each y.
                int top = Math.min(service.getScreenHeight() / 4, bitmap.getHeight() - 1);
                Bitmap crop = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
                OcrHelper.describeBitmap(crop, "按\"x,y|x,y\"的格式只回答要点击的坐标：" + prompt, new MultiCallback(this, kind, bitmap));
        }
    }

    @Override
    public final void onCaptureError(String error) {
        service.speak(service.getString(R.string.screenshot_error));
        service.playCue("ocr_fail");
    }
}
