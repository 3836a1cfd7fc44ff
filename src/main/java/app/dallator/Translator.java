/*
 * Reads, without any network call, a reply that TranslationHelper already cached. It builds the
 * same key the cache uses from the current language pair, the function and the trimmed text. It
 * returns dst only for a successful reply whose translation differs from the input.
 */
package app.dallator;

import app.camera.AppSettings;

import org.json.JSONObject;

/**
 * Synchronous translation for speech: the translation already fetched for this text under the
 * current language pair and function (TranslationHelper's cache), or null when none is known.
 */
public final class Translator {
  public static String translate(String text) {
    if (text == null || text.trim().isEmpty()) {
      return null;
    }
    text = text.trim(); // a unit read by word or line keeps the space next to it
    // Concatenated with no separator: from "en", to "zh", function F and text "hi" give "enzh" + F
    // + "hi".
    String key = AppSettings.getTransFrom() + AppSettings.getTransTo() + AppSettings.getTransFunc() + text;
    JSONObject json = JsonUtil.extractJsonObject((String) TranslationHelper.translationCache.get(key));
    // A reply without a code counts as -1, so it returns null just like any nonzero code.
    if (JsonUtil.getIntOr(json, "code", -1) != 0) {
      return null;
    }
    JSONObject data = JsonUtil.getJsonObject("data", json);
    String dst = JsonUtil.getStringOr("dst", JsonUtil.getJsonObject("trans_result", data));
    // A dst equal to the source text counts as no translation, so callers get null instead of the
    // input repeated.
    return dst == null || dst.equals(text) ? null : dst;
  }
}
