/*
 * Sends text to the translation endpoint with the language pair and function taken from settings,
 * answering from translationCache when a key matches. Cache keys join the source language, target
 * language, function and text. Each request maps the language code zh to cn before sending.
 */
package app.dallator;

import app.adapter.ApiClient;
import app.callback.MultiCallback;
import app.camera.AppSettings;
import app.dallator.ResultCallback;

import java.util.HashMap;

public abstract class TranslationHelper {
  public static final HashMap translationCache = new HashMap();
  public static int sessionCount = 1;

  public static void translateCached(String text, MultiCallback callback) {
    String from = AppSettings.getTransFrom();
    String to = AppSettings.getTransTo();
    String func = AppSettings.getTransFunc();
    // Example: from en, to zh, function F and text hi give the key enzhFhi.
    String cacheKey = from + to + func + text;
    HashMap cache = translationCache;
    // A hit calls back at once and sends no request.
    if (cache.containsKey(cacheKey)) {
      callback.result((String) cache.get(cacheKey));
      return;
    }
    // The handler gets the key along with the callback.
    ApiClient handler = new ApiClient(cacheKey, 16, callback);
    HashMap params = new HashMap();
    params.put("from", from.equals("zh") ? "cn" : from);
    params.put("to", to.equals("zh") ? "cn" : to);
    params.put("txt", text);
    AppHelper.postAuthorized("xz_trans.php", func, params, handler);
  }

  public static void requestTranslation(String text, String from, String to, ResultCallback callback) {
    HashMap params = new HashMap();
    params.put("from", from.equals("zh") ? "cn" : from);
    params.put("to", to.equals("zh") ? "cn" : to);
    params.put("txt", text);
    // Uses no cache and a fixed function, with the languages the caller passes.
    AppHelper.postAuthorized("xz_trans.php", "ov1", params, callback);
  }

  public static void translateFromChinese(String text, String to, ResultCallback callback) {
    String func = AppSettings.getTransFunc();
    // The key starts with zh, so it matches keys that translateCached builds while the source
    // setting is zh.
    String cacheKey = "zh" + to + func + text;
    HashMap cache = translationCache;
    if (cache.containsKey(cacheKey)) {
      callback.result((String) cache.get(cacheKey));
      return;
    }
    ApiClient handler = new ApiClient(cacheKey, 18, callback);
    HashMap params = new HashMap();
    params.put("from", "cn");
    params.put("to", to.equals("zh") ? "cn" : to);
    params.put("txt", text);
    AppHelper.postAuthorized("xz_trans.php", func, params, handler);
  }

  /**
   * Builds the same key as translateCached but skips the cache check, so a request is always sent.
   */
  public static void translateAsync(String text, ResultCallback callback) {
    String from = AppSettings.getTransFrom();
    String to = AppSettings.getTransTo();
    String func = AppSettings.getTransFunc();
    String cacheKey = from + to + func + text;
    ApiClient handler = new ApiClient(cacheKey, 17, callback);
    HashMap params = new HashMap();
    params.put("from", from.equals("zh") ? "cn" : from);
    params.put("to", to.equals("zh") ? "cn" : to);
    params.put("txt", text);
    AppHelper.postAuthorized("xz_trans.php", func, params, handler);
  }
}
