/*
 * Overrides string lookups with translations loaded from a per-language JSON file, falling back to
 * the wrapped base Resources when an id has no translation. reload reads the file, resets the id
 * maps and switches every registered instance to the chosen locale. It then rebuilds the maps
 * through getStringNames and getArrayNames, which map each R.string and R.array field name to its
 * id by reflection. putString and putStringArray change a single entry in both the id map and the
 * JSON. All maps are static, so every instance serves the same translations; only the locale is
 * applied per instance.
 */
package app.dallator;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import app.camera.AppSettings;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TranslatedResources extends Resources {
  /**
   * Maps a resource name to its translated string or string array, read from the cache file by
   * reload.
   */
  public static JSONObject translations;
  /**
   * Translated text keyed by resource id, filled from translations by getStringNames and by
   * putString.
   */
  public static HashMap stringTranslations = new HashMap();
  public static String[] stringNames;
  public static HashMap stringIds = new HashMap();
  public static HashMap arrayIds = new HashMap();
  public static HashMap arrayTranslations = new HashMap();
  /**
   * Every constructed instance is added here so reload can change the locale of each one; nothing
   * in this class removes them.
   */
  public static final ArrayList<TranslatedResources> instances = new ArrayList<>();
  public static String[] arrayNames;
  /**
   * String resource ids whose values make up the actions_entries array, in this order.
   */
  public static final int[] entryIds = {R.string.act_previous, R.string.act_next, R.string.act_previous_granularity_item, R.string.act_next_granularity_item, R.string.act_select_mode, R.string.act_previous_granularity, R.string.act_next_granularity, R.string.act_scroll_backward, R.string.act_scroll_forward, R.string.act_nothing, R.string.act_previous_window, R.string.act_next_window, R.string.act_to_back, R.string.act_to_home, R.string.act_to_recents, R.string.act_to_notification, R.string.act_to_quick_setting, R.string.act_main_menu, R.string.act_search_node, R.string.act_play_pause, R.string.act_auto_speak_from_top, R.string.act_auto_speak_from_next, R.string.act_auto_speak, R.string.act_to_start, R.string.act_to_end, R.string.act_copy_speak, R.string.act_append_copy_speak, R.string.act_copy_cursor, R.string.act_append_copy_cursor, R.string.act_read_time, R.string.act_read_battery, R.string.act_volume_up, R.string.act_volume_down, R.string.act_first_item, R.string.act_last_item, R.string.act_copy_text, R.string.act_cut_text, R.string.act_paste, R.string.act_clipboard, R.string.act_select_all, R.string.act_share_text, R.string.act_click, R.string.act_long_click, R.string.act_actions, R.string.act_label, R.string.act_virtual_screen, R.string.act_reader, R.string.act_edit_menu, R.string.act_translate, R.string.act_count_down, R.string.act_screen_ocr, R.string.act_image_describe, R.string.act_camera, R.string.act_auto_ocr, R.string.act_auto_trans, R.string.act_dim_screen, R.string.act_voice_input, R.string.act_dict, R.string.act_ai_chat, R.string.act_stop_speech, R.string.act_swipe_dy, R.string.act_voice_settings, R.string.act_speech_rate_up, R.string.act_speech_rate_down, R.string.act_settings, R.string.act_links, R.string.act_screenshot};
  /**
   * Serves ids that have no translation, and receives the same locale as this instance.
   */
  public final Resources base;

  public TranslatedResources(Resources resources, AssetManager assetManager, DisplayMetrics displayMetrics, Configuration configuration) {
    super(assetManager, displayMetrics, configuration);
    this.base = resources;
    instances.add(this);
    String currentLanguage = AppSettings.getCustomLang();
    // The saved custom language is applied only when the application lists it as supported;
    // otherwise the configuration passed in stays.
    if (TalkBackApplication.instance.getSupportedLocales().contains(currentLanguage)) {
      applyLocale(AppSettings.getCustomLang());
    }
  }

  public static void reportLanguageSetting(long parentId, int code, ResultCallback callback) {
    HashMap map = new HashMap();
    map.put("aid", parentId);
    map.put("type", code);
    AppHelper.postAuthorized("xz_lan_set.php", "act", map, callback);
  }

  /**
   * Built once and cached until reload clears the cache. translations must already be loaded,
   * since each field name is checked against it. actions_entries is skipped because getStringArray
   * assembles it from entryIds.
   */
  public static String[] getArrayNames() {
    if (arrayNames != null) return arrayNames;
    Field[] arrayFields = R.array.class.getFields();
    String[] resourceNames = new String[arrayFields.length];
    for (int i = 0; i < arrayFields.length; i++) {
      String name = arrayFields[i].getName();
      resourceNames[i] = name;
      try {
        int id = arrayFields[i].getInt(R.array.class);
        arrayIds.put(name, id);
        if (!name.equals("actions_entries") && translations.has(name)) {
          JSONArray jsonArray = translations.getJSONArray(name);
          int length = jsonArray.length();
          String[] arrayTranslation = new String[length];
          for (int j = 0; j < length; j++) {
            arrayTranslation[j] = jsonArray.getString(j);
          }
          // Arrays are stored by id, the key that getStringArray looks up.
          arrayTranslations.put(id, arrayTranslation);
        }
      } catch (IllegalAccessException | JSONException ex) {
        ex.printStackTrace();
      }
    }
    arrayNames = resourceNames;
    return resourceNames;
  }

  public static String[] getStringNames() {
    if (stringNames != null) return stringNames;
    Field[] stringFields = R.string.class.getFields();
    String[] fieldNames = new String[stringFields.length];
    for (int i = 0; i < stringFields.length; i++) {
      String name = stringFields[i].getName();
      fieldNames[i] = name;
      try {
        int id = stringFields[i].getInt(R.string.class);
        stringIds.put(name, id);
        // Names without a translation still get an id in stringIds, so putString can add a
        // translation for them later.
        if (translations.has(name)) {
          stringTranslations.put(id, translations.getString(name));
        }
      } catch (IllegalAccessException | JSONException ex) {
        ex.printStackTrace();
      }
    }
    stringNames = fieldNames;
    return fieldNames;
  }

  public static String getCacheFilePath(Context context) {
    Context storageContext = context.createDeviceProtectedStorageContext();
    if (storageContext == null) storageContext = context;
    // The file is named by the custom language code and sits in the language directory of
    // device-protected storage, or of the given context when that call returns null.
    return new File(AppHelper.getLangDir(storageContext), AppSettings.getCustomLang()).getAbsolutePath();
  }

  public static String getDisplayLocaleName(String languageCode) {
    // Example: zh-rCN becomes Locale zh, CN and is shown as its name in the default locale, a
    // dash, then its name in its own language. An unsupported code is returned unchanged.
    if (TalkBackApplication.instance.getSupportedLocales().contains(languageCode)) {
      String[] parts = languageCode.split("-r");
      Locale locale;
      if (parts.length == 2) {
        locale = new Locale(parts[0], parts[1]);
      } else {
        locale = new Locale(languageCode);
      }
      languageCode = locale.getDisplayName() + "-" + locale.getDisplayName(locale);
    }
    return languageCode;
  }

  public static void reload(Context context) {
    Context storageContext = context.createDeviceProtectedStorageContext();
    if (storageContext == null) storageContext = context;
    translations = JsonUtil.readJsonFile(getCacheFilePath(storageContext));
    stringTranslations = new HashMap();
    stringIds = new HashMap();
    arrayIds = new HashMap();
    arrayTranslations = new HashMap();
    String currentLanguage = AppSettings.getCustomLang();
    if (TalkBackApplication.instance.getSupportedLocales().contains(currentLanguage)) {
      for (TranslatedResources resources : instances) {
        resources.applyLocale(currentLanguage);
      }
    } else {
      for (TranslatedResources resources : instances) {
        resources.applyLocale(null);
      }
    }
    // The name caches must be cleared here, or the two calls below would return early and leave
    // the fresh maps empty.
    stringNames = null;
    arrayNames = null;
    getStringNames();
    getArrayNames();
  }

  public static void putStringArray(String name, String[] values) {
    // Works only after getArrayNames has mapped the name to its id; the JSON is updated too, so
    // translations holds the new values.
    arrayTranslations.put((Integer) arrayIds.get(name), values);
    try {
      translations.put(name, new JSONArray(values));
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

  public static void putString(String name, String value) {
    try {
      // Needs stringIds filled by getStringNames so the name resolves to its id; the JSON is
      // updated as well.
      stringTranslations.put((Integer) stringIds.get(name), value);
      translations.put(name, value);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public final String getString(int id) {
    String translation = (String) stringTranslations.get(id);
    if (translation != null) return translation;
    // With no translation for the id, the base Resources answers.
    return base.getString(id);
  }

  @Override
  public final String[] getStringArray(int id) {
    String[] translation = (String[]) arrayTranslations.get(id);
    if (translation != null) {
      String[] baseArray = super.getStringArray(id);
      // Example: a translation of 3 entries against a base of 5 gives entries 0 to 2 translated
      // and entries 3 and 4 from the base, while a longer translation is cut to the base length.
      // The merged array replaces the cached one, so later calls skip this step.
      if (translation.length != baseArray.length) {
        // Missing entries are taken from the base array
        String[] merged = new String[baseArray.length];
        for (int i = 0; i < merged.length; i++) {
          if (i < translation.length) {
            merged[i] = translation[i];
          } else {
            merged[i] = baseArray[i];
          }
        }
        arrayTranslations.put(id, merged);
        translation = merged;
      }
      return translation;
    }
    // actions_entries is assembled from entryIds in their order, each entry translated when a
    // translation exists, and cached under its id until reload replaces the maps.
    if (id == R.array.actions_entries) {
      String[] entries = new String[entryIds.length];
      for (int i = 0; i < entries.length; i++) {
        entries[i] = stringTranslations.containsKey(entryIds[i])
            ? (String) stringTranslations.get(entryIds[i])
            : base.getString(entryIds[i]);
      }
      arrayTranslations.put(id, entries);
      return entries;
    }
    return super.getStringArray(id);
  }

  @Override
  public final CharSequence getText(int id) {
    String translation = (String) stringTranslations.get(id);
    if (translation != null) return translation;
    return base.getText(id);
  }

  @Override
  public final CharSequence getText(int id, CharSequence fallback) {
    String translation = (String) stringTranslations.get(id);
    if (translation != null) return translation;
    return base.getText(id, fallback);
  }

  /**
   * null selects the default locale. Other codes are split on "-r": "zh-rCN" gives language zh and
   * region CN, and a code without exactly one "-r" is used whole as the language.
   */
  public final void applyLocale(String languageCode) {
    Configuration config = getConfiguration();
    if (languageCode == null) {
      config.setLocales(new LocaleList(Locale.getDefault()));
    } else {
      String[] parts = languageCode.split("-r");
      if (parts.length == 2) {
        config.setLocales(new LocaleList(new Locale(parts[0], parts[1])));
      } else {
        config.setLocales(new LocaleList(new Locale(languageCode)));
      }
    }
    // The same configuration goes to the base Resources, so fallback lookups resolve in the same
    // locale.
    updateConfiguration(config, getDisplayMetrics());
    base.updateConfiguration(config, getDisplayMetrics());
  }
}
