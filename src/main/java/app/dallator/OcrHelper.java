/*
 * Turns images into text or descriptions in two ways. On-device recognition uses an ML Kit text
 * analyzer and sends its result to a CallbackDispatcher of kind 0. Server calls Base64-encode a
 * JPEG into a parameter map and pass it, with a route and an action name, to
 * AppHelper.requestAuthorized. All server calls share one timeout. OCR goes to OCR_ROUTE, while
 * description, search and tag refresh share IMAGE_ROUTE and differ only by the action name.
 * describeBitmap is the only entry that compresses a Bitmap itself; the byte entries expect a
 * finished JPEG.
 */
package app.dallator;

import android.graphics.Bitmap;
import android.util.Base64;

import app.camera.CallbackDispatcher;

import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Text recognition and image description. recognizeText runs on the device and reports through
 * CallbackDispatcher (lines with their boxes); the other calls upload a JPEG to the server, which
 * replies {"code":0,"data":"<text>"}, or a negative code (-100/-101 no result or timeout, -1002
 * login needed).
 */
public final class OcrHelper {
    public static final String OCR_ROUTE = "xz_ocr.php";
    public static final String IMAGE_ROUTE = "xz_image.php";
    /**
     * Milliseconds, so each server call waits up to 60 seconds.
     */
    public static final int TIMEOUT_MS = 60000;

    /** On-device OCR; Chinese text is read (with Latin) under a Chinese locale, else English. */
    public static void recognizeText(Bitmap bitmap, final OcrCallback callback) {
        // getLanguage gives only the language part, so Chinese locales of any region select "zh".
        String language = Locale.getDefault().getLanguage().equals("zh") ? "zh" : "en";
        // A new analyzer is built for each call. The failure listener passes only the exception
        // message to callback.onError, which is null when the exception carries none.
        new MLTextAnalyzer.Factory().setLanguage(language).create()
                .asyncAnalyseFrame(MLFrame.fromBitmap(bitmap))
                .addOnSuccessListener(new CallbackDispatcher(0, callback))
                .addOnFailureListener(e -> callback.onError(e.getMessage()));
    }

    /** Server OCR of a JPEG in one of the scan languages (zh, en, ja, ko, ru, de, fr, it, pt, es). */
    public static void recognizeTextBytes(byte[] jpeg, String lang, ResultCallback callback) {
        HashMap params = new HashMap();
        // NO_WRAP keeps the Base64 text on one line, without the line breaks the default flag
        // inserts every 76 characters.
        params.put("img", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        params.put("lang", lang);
        // "ocr" is the action sent with these params to OCR_ROUTE; requestAuthorized is handed the
        // callback for the reply.
        AppHelper.requestAuthorized(TIMEOUT_MS, OCR_ROUTE, "ocr", params, callback);
    }

    /** Describes a JPEG, or answers the (Chinese) prompt about it. */
    public static void describeImage(byte[] jpeg, String prompt, ResultCallback callback) {
        HashMap params = new HashMap();
        params.put("img", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        params.put("prompt", prompt);
        // Same route and parameters as findInImage; only the action name "desc" versus "find"
        // tells the server which to do.
        AppHelper.requestAuthorized(TIMEOUT_MS, IMAGE_ROUTE, "desc", params, callback);
    }

    /** Asks whether something is in the picture; the answer contains "没有" when it is not. */
    public static void findInImage(byte[] jpeg, String prompt, ResultCallback callback) {
        HashMap params = new HashMap();
        params.put("img", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        params.put("prompt", prompt);
        AppHelper.requestAuthorized(TIMEOUT_MS, IMAGE_ROUTE, "find", params, callback);
    }

    public static void describeBitmap(Bitmap bitmap, String prompt, ResultCallback callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 50 of 100 keeps the upload small, since the whole JPEG is then Base64-encoded,
        // which grows it by about a third.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        describeImage(out.toByteArray(), prompt, callback);
    }

    /** Asks the server to refresh the user's image tags after a description; the reply is not read. */
    public static void fetchImageTags() {
        // The empty map sends no image, and the no-op lambda discards whatever reply comes back.
        AppHelper.requestAuthorized(TIMEOUT_MS, IMAGE_ROUTE, "tags", new HashMap(), result -> { });
    }
}
