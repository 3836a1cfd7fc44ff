/*
 * Receives OCR, speech and translation results for the camera screen and passes each success on to
 * TranslationHelper. In result(json), the constructor's mode selects the branch. Mode 0 translates
 * the returned text from "zh" into activity.langTag with MultiCallback tag 8. Mode 1 does the same
 * with tag 9, but only while activity.mode is 3. Any other mode answers a pending question through
 * TranslatedAnswerCallback. Recognized speech goes the other way, from langTag into "zh" with tag
 * 12. Reply code -100 means recognition failed, -1002 clears the stored login token, and other
 * negative codes show a request error together with the code.
 */
package app.camera;

import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivotro.reader.R;
import com.mivotro.reader.CameraActivity;

import app.dallator.JsonUtil;
import app.dallator.OcrCallback;
import app.dallator.ResultCallback;
import app.dallator.SpeechInputListener;
import app.dallator.TokenStore;
import app.dallator.TranslationHelper;
import app.dallator.AppHelper;
import app.callback.MultiCallback;

import app.screenshot.ScreenshotHolder;

import org.json.JSONObject;

public final class CameraOcrCallback implements ResultCallback, OcrCallback, SpeechInputListener {
    /**
     * Chosen at construction; it selects the branch in result and whether onError shows a
     * localized message (3) or the raw error.
     */
    public final int mode;
    public final CameraActivity activity;

    public CameraOcrCallback(CameraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onReady() {
        activity.vibrator.vibrate(100L);
    }

    @Override
    public void onSpeechBegin() {
    }

    @Override
    public void onResultText(String recognizedText) {
        // Speech is translated from the selected language into "zh", the reverse of the result
        // branches, and the original text travels with the MultiCallback.
        TranslationHelper.requestTranslation(recognizedText, 
                activity.langTag, "zh", 
                new MultiCallback(this, 12, recognizedText));
    }

    @Override
    public void onSpeechEnd() {
        activity.vibrator.vibrate(100L);
    }

    @Override
    public void onRecognitionDone() {
    }

    @Override
    public void onError(String error) {
        switch (mode) {
            case 3:
                AppHelper.showToast(activity.getString(R.string.recognition_failed));
                AppHelper.speak("ocr_fail");
                break;
            default:
                AppHelper.showToast(error);
                break;
        }
    }

    @Override
    public void result(String json) {
        switch (mode) {
            case 0: {
                // A reply without a code reads as 0 and is treated as success. -100 is checked
                // first.
                JSONObject response = JsonUtil.extractJsonObject(json);
                if (JsonUtil.getIntOr(response, "code", 0) == -100) {
                    AppHelper.showToast(activity.getString(R.string.recognition_failed));
                    AppHelper.speak("ocr_fail");
                } else {
                    int code = JsonUtil.getIntOr(response, "code", 0);
                    if (JsonUtil.getIntOr(response, "code", 0) != 0) {
                        AppHelper.speak("ocr_fail");
                        // -1002 shows the login toast and stores an empty login token.
                        if (code == -1002) {
                            Toast.makeText(activity.getActivity(), R.string.login, Toast.LENGTH_SHORT).show();
                            TokenStore.saveLoginToken(activity, "");
                        } else if (code != -101 && code != -100) {
                            if (code < 0) {
                                Toast.makeText(activity.getActivity(), 
                                        activity.getString(R.string.request_error) + " " + code, 
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity.getActivity(), 
                                    R.string.recognition_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The "data" string is sent from "zh" into the selected language with tag
                        // 8.
                        String text = JsonUtil.getStringOr("data", response);
                        TranslationHelper.requestTranslation(text, "zh", activity.langTag,
                                new MultiCallback(this, 8, text));
                    }
                }
                break;
            }
            case 1: {
                // Mode 1 replies are dropped unless the activity is in mode 3. On failure the
                // preview's content description is reset.
                if (activity.mode == 3) {
                    JSONObject response = JsonUtil.extractJsonObject(json);
                    if (JsonUtil.getIntOr(response, "code", 0) == -100) {
                        AppHelper.showToast(activity.getString(R.string.recognition_failed));
                        AppHelper.speak("ocr_fail");
                        activity.preview.setContentDescription(
                                activity.getString(R.string.camera_preview_reset));
                    } else {
                        int code = JsonUtil.getIntOr(response, "code", 0);
                        if (JsonUtil.getIntOr(response, "code", 0) != 0) {
                            AppHelper.speak("ocr_fail");
                            if (code == -1002) {
                                Toast.makeText(activity.getActivity(), R.string.login, Toast.LENGTH_SHORT).show();
                                TokenStore.saveLoginToken(activity, "");
                            } else if (code != -101 && code != -100) {
                                if (code < 0) {
                                    Toast.makeText(activity.getActivity(), 
                                            activity.getString(R.string.request_error) + " " + code, 
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity.getActivity(), 
                                        R.string.recognition_failed, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String text = JsonUtil.getStringOr("data", response);
                            // The success cue is spoken before translation is requested.
                            AppHelper.speak("ocr_ok");
                            TranslationHelper.requestTranslation(text, "zh", activity.langTag,
                                    new MultiCallback(this, 9, text));
                        }
                    }
                }
                break;
            }
            default: {
                // Replies that arrive after the question was cleared are dropped. Stamping
                // lastFrameTime and clearing busy before parsing frees the activity for the next
                // frame even when the reply fails.
                if (activity.pendingQuestion != null) {
                    activity.lastFrameTime = System.currentTimeMillis();
                    activity.busy = false;
                    JSONObject response = JsonUtil.extractJsonObject(json);
                    if (JsonUtil.getIntOr(response, "code", 0) == -100) {
                        AppHelper.showToast(activity.getString(R.string.recognition_failed));
                        AppHelper.speak("ocr_fail");
                        activity.pendingQuestion = null;
                        activity.preview.setContentDescription(
                                activity.getString(R.string.camera_preview_reset));
                        StatService.onPageStart(activity, "查找物体");
                    } else if (JsonUtil.getIntOr(response, "code", 0) != 0) {
                        StatService.onPageStart(activity, "查找物体");
                    } else {
                        String question = JsonUtil.getStringOr("data", response);
                        // A reply containing "没有" is dropped without clearing the question or
                        // resetting the preview.
                        if (!question.contains("没有")) {
                            AppHelper.speak("ocr_ok");
                            TranslationHelper.requestTranslation(question, "zh", activity.langTag,
                                    new com.mivotro.reader.TranslatedAnswerCallback(question));
                            activity.pendingQuestion = null;
                            activity.preview.setContentDescription(
                                    activity.getString(R.string.camera_preview_reset));
                            StatService.onPageStart(activity, "查找物体");
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onTextRecognized(ScreenshotHolder bitmap) {
        // The recognized text is both shown as a toast and set as the preview's content
        // description for screen readers.
        activity.busy = false;
        String text = (String) bitmap.value;
        AppHelper.showToast(text);
        activity.preview.setContentDescription(text);
    }
}
