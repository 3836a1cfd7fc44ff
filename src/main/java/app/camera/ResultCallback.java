/*
 * Receives recognized text for a screenshot through either interface it implements. It speaks the
 * text only if the node stored in its PendingResult still holds accessibility focus. Both paths
 * recycle the bitmap first, so it is released whether or not anything is spoken. Errors are
 * ignored.
 */
package app.camera;

import android.graphics.Bitmap;
import android.view.accessibility.AccessibilityNodeInfo;

import app.screenshot.ScreenshotHolder;

import com.mivotro.reader.TalkBackService;

public final class ResultCallback implements app.dallator.ResultCallback, app.dallator.OcrCallback {
    public final Bitmap bitmap;

    @Override
    public void onTextRecognized(ScreenshotHolder result) {
        // onTextRecognized expects result.value to hold a String, and the cast throws otherwise.
        bitmap.recycle();
        PendingResult pendingResult = this.holder;
        final AccessibilityNodeInfo nodeInfo = pendingResult.nodeInfo;

        TalkBackService talkBackService = pendingResult.service;
        if(nodeInfo.equals(talkBackService.focusManager.currentNode)){
            talkBackService.speak((String) result.value);
        }
    }


    @Override
    public final void result(String string) {
        this.bitmap.recycle();
        PendingResult pendingResult = this.holder;
        final AccessibilityNodeInfo nodeInfo = pendingResult.nodeInfo;
        TalkBackService service = pendingResult.service;
        if(!nodeInfo.equals(service.focusManager.currentNode)){
            return;
        }
        service.speak(string);

    }

    @Override
    public void onError(String str) {

    }


    public final PendingResult holder;


    public ResultCallback(PendingResult holder, Bitmap bitmap) {
        this.holder = holder;
        this.bitmap = bitmap;
    }

}
