/*
 * Wraps org.json reads so that a missing key, a wrong type or bad text gives a default instead of
 * an exception. It also reads whole UTF-8 files and writes objects through writeJsonStream, which
 * always closes its stream. extractJsonObject and toJsonObject build on parseJsonObject.
 */
package app.dallator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON helpers. None throws a checked exception and every argument may be null.
 */
public final class JsonUtil {
  /**
   * Kept for callers that read it; nothing is stored here.
   */
  public static HashMap cache = new HashMap();

  private JsonUtil() {
  }

  /**
   * Parses the text from its first '{' to its last '}', so a reply with text around the object
   * still parses. Null when there is no object.
   */
  public static JSONObject extractJsonObject(String s) {
    if (s == null) return null;
    int start = s.indexOf('{');
    int end = s.lastIndexOf('}');
    // Example: "ok {\"a\":1} done" yields the object {"a":1}, while "}{" has its last '}' before
    // its first '{' and yields null.
    if (start < 0 || end < start) return null;
    return parseJsonObject(s.substring(start, end + 1));
  }

  public static JSONObject parseJsonObject(String s) {
    if (s == null) return null;
    try {
      return new JSONObject(s);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Like parseJsonObject, but an empty object instead of null.
   */
  public static JSONObject toJsonObject(String s) {
    JSONObject json = parseJsonObject(s);
    return json != null ? json : new JSONObject();
  }

  public static int getIntOr(JSONObject json, String key, int def) {
    if (json == null || key == null) return def;
    try {
      // getInt also converts numeric strings and truncates doubles, so "7" and 7.9 both give 7; a
      // missing key or a non-number gives def.
      return json.getInt(key);
    } catch (JSONException e) {
      return def;
    }
  }

  /**
   * The value as text, or null when it is missing.
   */
  public static String getStringOr(String key, JSONObject json) {
    // isNull is true for both a missing key and JSON null, so neither becomes the text "null"; a
    // number value comes back as its text, e.g. 5 as "5".
    if (json == null || key == null || json.isNull(key)) return null;
    return json.optString(key, null);
  }

  public static JSONObject getJsonObject(String key, JSONObject json) {
    return json == null || key == null ? null : json.optJSONObject(key);
  }

  public static JSONArray getJsonArray(String key, JSONObject json) {
    return json == null || key == null ? null : json.optJSONArray(key);
  }

  public static JSONObject getJsonObjectAt(JSONArray array, int index) {
    return array == null ? null : array.optJSONObject(index);
  }

  /**
   * The UTF-8 file as a JSON object; an empty object when the file is missing or not JSON.
   */
  public static JSONObject readJsonFile(String path) {
    if (path == null) return new JSONObject();
    File file = new File(path);
    // A directory path also gives an empty object.
    if (!file.isFile()) return new JSONObject();
    try (FileInputStream in = new FileInputStream(file)) {
      // The buffer is sized once from the file length; if fewer bytes arrive, the loop stops at
      // end of stream and only the bytes read are decoded.
      byte[] bytes = new byte[(int) file.length()];
      int read = 0;
      while (read < bytes.length) {
        int n = in.read(bytes, read, bytes.length - read);
        if (n < 0) break;
        read += n;
      }
      return toJsonObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
    } catch (IOException e) {
      return new JSONObject();
    }
  }

  public static void writeJsonFile(String path, JSONObject json) {
    if (path == null || json == null) return;
    File file = new File(path);
    File parent = file.getParentFile();
    if (parent != null) parent.mkdirs();
    try {
      // Only opening the file can throw here, because writeJsonStream catches its own errors and
      // closes the stream itself.
      writeJsonStream(new FileOutputStream(file), json);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Writes the object as UTF-8 and closes the stream.
   */
  public static void writeJsonStream(OutputStream out, JSONObject json) {
    if (out == null) return;
    try {
      // With a null object nothing is written, but the finally block still closes the stream.
      if (json != null) out.write(json.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The loaded string table (TranslatedResources.translations) as name → text.
   */
  public static HashMap loadStrings() {
    HashMap map = new HashMap();
    JSONObject table = TranslatedResources.translations;
    if (table == null) return map;
    for (Iterator<String> it = table.keys(); it.hasNext(); ) {
      String key = it.next();
      Object value = table.opt(key);
      // Numbers, nested objects and arrays are skipped, so a key whose value is 3 is absent from
      // the map.
      if (value instanceof String) map.put(key, value);
    }
    return map;
  }
}
