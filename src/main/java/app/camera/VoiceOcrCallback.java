/*
 * Drives the camera screen's voice question flow. Speech callbacks record progress in
 * activity.speechState: 5 when ready, 2 when speech begins, 6 on text, 3 when it ends, 1 when
 * done, and -1 after an error in a non-zero mode. The ready and end callbacks also vibrate.
 * Recognized speech is translated from langTag into "zh" with MultiCallback tag 11. Server replies
 * in result are translated from "zh" into langTag with tag 10. In mode 0, onError reports the
 * failure; otherwise it stops speech and resets the radio buttons.
 */
package app.camera;

import android.text.TextUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.CameraActivity;
import com.mivotro.reader.TalkBackService;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.OcrCallback;
import app.dallator.ResultCallback;
import app.dallator.SpeechInputListener;
import app.dallator.TranslationHelper;
import app.anim.ActionRunnable;
import app.callback.MultiCallback;

import app.screenshot.ScreenshotHolder;

import org.json.JSONObject;

public final class VoiceOcrCallback implements OcrCallback, ResultCallback, SpeechInputListener {
    public final int mode;
    public final CameraActivity activity;

    public VoiceOcrCallback(CameraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onReady() {
        activity.vibrator.vibrate(100L);
        activity.speechState = 5;
    }

    @Override
    public void onSpeechBegin() {
        activity.speechState = 2;
    }

    @Override
    public void onResultText(String recognizedText) {
        activity.speechState = 6;
        // Partial text is translated only while the visual question radio button is checked.
        if (!activity.questionRadioButton.isChecked()) {
            return;
        }
        // Too short to translate: retry later.
        if (TextUtils.isEmpty(recognizedText) || recognizedText.length() < 3) {
            // Posted on the preview view, so it runs on that view's UI thread. "ab" (length 2)
            // takes this path, while "abc" is translated.
            activity.preview.postDelayed(
                    new ActionRunnable(16, this), 500L);
            return;
        }
        TranslationHelper.requestTranslation(recognizedText,
                activity.langTag, "zh",
                new MultiCallback(this, 11, recognizedText));
    }

    @Override
    public void onSpeechEnd() {
        activity.vibrator.vibrate(100L);
        activity.speechState = 3;
    }

    @Override
    public void onRecognitionDone() {
        activity.speechState = 1;
    }

    @Override
    public void onTextRecognized(ScreenshotHolder bitmap) {
        String text = (String) bitmap.value;
        AppHelper.showToast(text);
        activity.preview.setContentDescription(text);
    }

    @Override
    public void onError(String error) {
        switch (mode) {
            case 0:
                AppHelper.showToast(activity.getString(R.string.recognition_failed));
                AppHelper.speak("ocr_fail");
                break;
            default:
                // Stops speech when the accessibility service is running, then switches the radio
                // buttons back to Describe.
                TalkBackService service = AppHelper.accessService;
                if (service != null) {
                    service.stopSpeech();
                }
                activity.questionRadioButton.setChecked(false);
                activity.describeRadioButton.setChecked(true);
                activity.speechState = -1;
                break;
        }
    }

    @Override
    public void result(String json) {
        // Every reply, failures included, stamps the frame time and clears busy before parsing.
        activity.lastFrameTime = System.currentTimeMillis();
        activity.busy = false;
        JSONObject response = JsonUtil.extractJsonObject(json);
        // Missing code defaults to 0 here, so it cannot match -100; the next check uses -1 so that
        // a missing code counts as failure.
        if (JsonUtil.getIntOr(response, "code", 0) == -100) {
            AppHelper.showToast(activity.getString(R.string.recognition_failed));
            AppHelper.speak("ocr_fail");
        } else if (JsonUtil.getIntOr(response, "code", -1) != 0) {
            // Any non-zero code other than -100, or a reply without a code, gets the same
            // message, without the code.
            AppHelper.showToast(activity.getString(R.string.request_error));
            AppHelper.speak("ocr_fail");
        } else {
            String text = JsonUtil.getStringOr("data", response);
            // The original text travels with the MultiCallback under tag 10.
            TranslationHelper.requestTranslation(text, "zh", activity.langTag,
                    new MultiCallback(this, 10, text));
        }
    }
}
