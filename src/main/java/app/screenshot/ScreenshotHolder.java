/*
 * Instances play one of two roles, chosen by constructor: a result built from recognized lines, or
 * a callback whose tag decides what each callback method does. Result holders have tag 0, so their
 * callback methods do nothing. Tag 18 frees both bitmaps and posts its caption task again after
 * 500 ms, whether recognition succeeded or failed. Tag 22 unpacks the voice zip and reuses
 * VoicerSelectListener to switch to that voice.
 */
package app.screenshot;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import analytics.EventListener;
import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;
import app.dallator.OcrTextBox;
import app.dallator.OcrCallback;
import app.dallator.ResultCallback;
import app.util.DelayedRunnable;

/**
 * A text-recognition result (the recognized lines and their joined text), and the callback of two
 * jobs by tag: 18 speaks the live caption of a screen region and captures it again; 22 installs a
 * downloaded voice package and switches to it. Holders made by the service carry its service, node and bounds.
 */
public final class ScreenshotHolder implements OcrCallback, ResultCallback, EventListener {
    /**
     * The last caption spoken by tag 18, so an unchanged caption is not repeated.
     */
    public static String lastCaption;
    /**
     * The recognized lines (OcrTextBox[]) of a result.
     */
    public Object payload;
    /**
     * The recognized text (String) of a result.
     */
    public Object value;
    public Object service;
    public Object node;
    public Object bounds;
    public Object target;
    public Object data;
    public Object extra;
    public int tag;

    /**
     * A result: value is the recognized lines joined, one line each.
     */
    public ScreenshotHolder(Object payload) {
        this.payload = payload;
        StringBuilder sb = new StringBuilder();
        if (payload instanceof OcrTextBox[]) {
            for (OcrTextBox line : (OcrTextBox[]) payload) {
                // A newline goes before every line but the first. For example, lines A, B and C
                // give "A\nB\nC" with no trailing newline. A payload that is not an array, or an
                // empty array, gives "".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line.text);
            }
        }
        this.value = sb.toString();
    }

    /**
     * Tag 22: target is the voice directory, data the activity, extra the voice (ResultInfo).
     */
    public ScreenshotHolder(Object target, Object data, Object extra, int tag) {
        this.target = target;
        this.data = data;
        this.extra = extra;
        this.tag = tag;
    }

    /**
     * Tag 18: target is the CallbackDispatcher whose target is the caption task, data the cropped
     * bitmap, extra the whole screenshot.
     */
    public ScreenshotHolder(Object target, Object data, Object extra, int tag, boolean ignored) {
        // The boolean only selects this overload and is discarded.
        this(target, data, extra, tag);
    }

    public String getText() {
        // Callback holders never set value, so this returns null for them.
        return (String) value;
    }

    @Override
    public void onTextRecognized(ScreenshotHolder result) {
        if (tag == 18) {
            // The caption task is reached through the dispatcher's target, and the service comes
            // from that task rather than from this holder's service field.
            DelayedRunnable task = (DelayedRunnable) ((CallbackDispatcher) target).target;
            TalkBackService service = (TalkBackService) task.service;
            // Both bitmaps are freed on every result, so neither may be used after recognition
            // returns.
            recycleBitmaps();
            String caption = result.getText();
            // Empty text is not spoken, and neither is a caption equal to the last one.
            // lastCaption is static, so the comparison spans all holders: the same caption
            // recognized twice is spoken once.
            if (caption != null && caption.length() > 0 && !caption.equals(lastCaption)) {
                lastCaption = caption;
                service.speak(caption);
            }
            // Reposting the same task is what makes the capture repeat.
            service.handler.postDelayed(task, 500);
        }
    }

    @Override
    public void onError(String error) {
        if (tag == 18) {
            DelayedRunnable task = (DelayedRunnable) ((CallbackDispatcher) target).target;
            // A failed recognition frees the same bitmaps and keeps the same 500 ms cadence, so an
            // error does not end the loop.
            recycleBitmaps();
            ((TalkBackService) task.service).handler.postDelayed(task, 500);
        }
    }

    private void recycleBitmaps() {
        ((Bitmap) data).recycle();
        ((Bitmap) extra).recycle();
    }

    /**
     * Tag 22: result is the path of the downloaded zip, or null when the download failed.
     */
    @Override
    public void result(String result) {
        if (tag == 22) {
            android.content.Context context = (android.content.Context) data;
            // On a failed download, only the failure is announced; nothing is unzipped or
            // switched.
            if (result == null) {
                AppHelper.announceText(context.getString(R.string.engine_install_failed));
                return;
            }
            // target is the directory the zip is unpacked into.
            AppHelper.unzipSafely(result, (String) target);
            AppHelper.announceText(context.getString(R.string.engine_installed));
            // The zip is there now, so the choice takes the listener's save-and-switch path.
            app.tree.NodeTree chosen = new app.tree.NodeTree();
            // The fresh tree holds this voice as its only node, so the 0 passed below can only
            // refer to it.
            chosen.nodes.add(extra);
            // The cast requires data to be a VoicerActivity.
            new app.listeners.VoicerSelectListener((com.mivotro.reader.settings.VoicerActivity) context, chosen).onCheckedChanged(null, 0);
        }
    }

    /**
     * Analytics events are not kept.
     */
    @Override
    public void onEvent(String name, Bundle params) {
    }
}
