/*
 * Implementations get the result holder on success or a message string on failure.
 */
package app.dallator;

import app.screenshot.ScreenshotHolder;

/**
 * Receives the outcome of on-device text recognition (OcrHelper.recognizeText): the recognised
 * lines, or the failure message.
 */
public interface OcrCallback {
    void onTextRecognized(ScreenshotHolder result);

    void onError(String error);
}
