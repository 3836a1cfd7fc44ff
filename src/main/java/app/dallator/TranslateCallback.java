/*
 * Serves two roles for one image description. As an OcrCallback it receives text recognition of
 * the same image; as a ResultCallback it receives a translation reply. Outside a Chinese locale,
 * onTextRecognized sends the description for translation through an ApiClient of kind 13 that
 * holds the screenshot and this object, while onError sends it back to this object's result. Every
 * path ends in deliver, which casts callback.state to ResultCallback, so the ApiClient given to
 * the constructor must carry one as its state.
 */
package app.dallator;

import android.text.TextUtils;

import app.adapter.ApiClient;
import app.screenshot.ScreenshotHolder;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Delivers an image description (original, in Chinese) to the ResultCallback held by callback's
 * state: translated into the device language outside a Chinese locale, falling back to the
 * original. As an OcrCallback it first adds the text found in the image (" 包含文字 " + text);
 * ApiClient kind 13 then joins the translated description and that text.
 */
public final class TranslateCallback implements ResultCallback, OcrCallback {
  public final ApiClient callback;
  /**
   * The description as returned, used as the fallback whenever a translation is missing.
   */
  public final String original;

  public TranslateCallback(ApiClient callback, String original) {
    this.callback = callback;
    this.original = original;
  }

  private void deliver(String text) {
    ((ResultCallback) callback.state).result(text);
  }

  /** A translation reply: data.trans_result.dst, else the original. */
  @Override
  public void result(String response) {
    JSONObject json = JsonUtil.extractJsonObject(response);
    JSONObject data = JsonUtil.getJsonObject("data", json);
    JSONObject trans = data == null ? null : JsonUtil.getJsonObject("trans_result", data);
    // dst stays null, and the original is delivered, when the reply lacks data, trans_result or a
    // dst string, or has a nonzero code; a reply with no code counts as 0.
    String dst = trans == null || JsonUtil.getIntOr(json, "code", 0) != 0 ? null : JsonUtil.getStringOr("dst", trans);
    deliver(dst == null ? original : dst);
  }

  @Override
  public void onTextRecognized(ScreenshotHolder holder) {
    String lang = Locale.getDefault().getLanguage();
    if (!lang.equals("zh")) {
      // The recognized text is not appended in this branch, since ApiClient kind 13 combines it
      // with the translation.
      TranslationHelper.translateFromChinese(original, lang, new ApiClient(holder, 13, this));
    } else if (TextUtils.isEmpty(holder.getText())) {
      deliver(original);
    } else {
      deliver(original + " 包含文字 " + holder.getText());
    }
  }

  /** Recognition failed: the description alone, translated as in result. */
  @Override
  public void onError(String error) {
    String lang = Locale.getDefault().getLanguage();
    if (lang.equals("zh")) {
      deliver(original);
    } else {
      TranslationHelper.translateFromChinese(original, lang, this);
    }
  }
}
