/*
 * Keeps the app's settings as static fields that getters load lazily from stored preferences
 * through AppHelper, so most values are read once and then served from memory until resetAll sets
 * them back to null. A few getters read storage on every call, such as those for loop move, show
 * volume, the translation function and the translation languages. Every setter updates both the
 * field and storage, and setTtsVoice also posts work to the running service's handler. Per-slot
 * speech settings and gesture actions sit in fixed-size arrays indexed by slot or gesture number.
 * Menu helpers turn keys into spoken names through parallel resource arrays.
 */
package app.camera;

import android.content.SharedPreferences;
import android.util.Log;

import app.dallator.AppHelper;
import app.dallator.CountDownTask;
import app.dallator.JsonUtil;
import app.dallator.ResultInfo;
import app.dallator.StatLogger;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;

import app.util.DialogUtils;

import app.anim.VoiceSwitchTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppSettings {
    /**
     * The boxed fields act as a lazy cache: null means not yet read, so the matching getter loads
     * the value on its first call. resetAll puts them back to null so that the next call reads
     * storage again.
     */
    public static Boolean speakComingCall;
    public static Boolean actionAnswer;
    public static Set clockHours;
    public static Integer noticeBar;
    public static Boolean actionNaviBar;
    public static Boolean autoImage;
    public static Integer clockInterval;
    public static Boolean autoSpeakNoTouch;
    public static Boolean blackListEnabled;
    public static Boolean capsSpeak;
    public static Boolean noticeTouchStop;
    public static Boolean noticeCallStop;
    public static Boolean ttsA11y;
    public static Boolean clockEnabled;
    public static Boolean keyVolumeMoveText;
    public static HashMap notificationWhiteList;
    public static HashMap notificationBlackList;
    public static Boolean doubleTapInput;
    public static Boolean feedFocus;
    public static Boolean transAuto;
    public static Boolean autoOcr;
    public static Boolean autoSpeak;
    public static Boolean feedVibrator;
    public static Boolean idSpeak;
    public static Boolean itemSpeak;
    public static String deviceId;
    public static Boolean keyVolumeEnabled;
    public static Boolean limitAppSpeak;
    public static Boolean listSpeak;
    public static Boolean fastMode;
    public static Boolean noticeAppend;
    public static ArrayList gameList;
    public static Boolean noticeSource;
    public static HashMap hotKeyMap;
    public static Boolean noticeToast;
    public static String ocrLang;
    public static Boolean typeSpeak;
    public static Boolean customLangEnabled;
    public static Boolean whiteListEnabled;
    public static String customLang;
    public static Boolean windowSpeak;
    public static Boolean speakEmoji;
    public static Boolean spareFlagVictor;
    public static Boolean spareFlagWhiskey;
    public static Boolean feedSound;
    public static Float feedVolume;
    public static Set mainMenuSet;
    public static Set granularityMenuSet;
    public static Boolean actionProximity;
    public static Boolean actionSingle;
    public static Boolean actionAutoNode;
    public static Integer speakOrder;

    /**
     * These are the main-menu contents used when nothing is stored under "menu_main". resetAll
     * skips this array, so the defaults survive a reset.
     */
    public static final String[] defaultMainMenuKeys = {
            "copy_speak",
            "append_copy_speak",
            "copy_cursor",
            "append_copy_cursor",
            "auto_speak_from_top",
            "auto_speak_from_next",
            "to_start",
            "to_end",
            "search_node",
            "dim_screen",
            "settings",
    };

    /**
     * Gesture cache filled by getGestureAction. Its 64 slots exceed the default table below, so a
     * gesture number must also be a valid index there for its first lookup.
     */
    public static final String[] gestureCache = new String[64];
    /**
     * Default action name for each gesture number, used when no action is stored for that gesture.
     * Indices run from 0 to 45, and resetAll leaves this table untouched.
     */
    public static final String[] defaultGestureNames = new String[]{
            "", // 0
            "previous_granularity_item", // 1
            "next_granularity_item", // 2
            "previous", // 3
            "next", // 4
            "scroll_backward", // 5
            "scroll_forward", // 6
            "previous_granularity", // 7
            "next_granularity", // 8
            "to_recents", // 9
            "search_node", // 10
            "to_quick_setting", // 11
            "to_notification", // 12
            "to_home", // 13
            "main_menu", // 14
            "to_back", // 15
            "main_menu", // 16
            "", // 17
            "", // 18
            "nothing", // 19
            "play_pause", // 20
            "auto_speak_from_next", // 21
            "main_menu", // 22
            "copy_text", // 23
            "paste", // 24
            "", // 25
            "", // 26
            "", // 27
            "", // 28
            "previous_granularity", // 29
            "next_granularity", // 30
            "previous_granularity_item", // 31
            "next_granularity_item", // 32
            "previous_window", // 33
            "next_window", // 34
            "nothing", // 35
            "nothing", // 36
            "nothing", // 37
            "nothing", // 38
            "nothing", // 39
            "select_mode", // 40
            "cut_text", // 41
            "nothing", // 42
            "nothing", // 43
            "search_node", // 44
            "nothing", // 45
    };

    /**
     * Per-slot caches for speech settings, indexed 0 to 9. Slot 0 maps to the bare preference key
     * and slot n to that key with n appended, so each getter below accepts only slots in this
     * range.
     */
    public static final Integer[] speedCache = new Integer[10];
    public static final Integer[] pitchCache = new Integer[10];
    public static final Integer[] volumeCache = new Integer[10];
    public static final Integer[] scaleCache = new Integer[10];
    public static final String[] voiceCache = new String[10];

    /**
     * Not cached, so every call reads storage. It passes TalkBackService.instance as the context
     * rather than the application.
     */
    public static boolean getLoopMove() {
        return AppHelper.getBooleanPref(TalkBackService.instance, "loop_move", true);
    }

    /**
     * Loads the value once and caches it, with true as the fallback. The boolean getters that
     * follow repeat this pattern with their own keys and defaults.
     */
    public static boolean getNoticeCallStop() {
        if (noticeCallStop == null) {
            noticeCallStop = AppHelper.getBooleanPref(TalkBackApplication.instance, "notice_call_stop", true);
        }
        return noticeCallStop;
    }

    public static boolean getNoticeTouchStop() {
        if (noticeTouchStop == null) {
            noticeTouchStop = AppHelper.getBooleanPref(TalkBackApplication.instance, "notice_touch_stop", false);
        }
        return noticeTouchStop;
    }

    public static boolean getTtsA11y() {
        if (ttsA11y == null) {
            ttsA11y = AppHelper.getBooleanPref(TalkBackApplication.instance, "tts_a11y", true);
        }
        return ttsA11y;
    }

    public static boolean getActionProximity() {
        if (actionProximity == null) {
            actionProximity = AppHelper.getBooleanPref(TalkBackApplication.instance, "action_proximity", false);
        }
        return actionProximity;
    }

    public static boolean getActionSingle() {
        if (actionSingle == null) {
            actionSingle = AppHelper.getBooleanPref(TalkBackApplication.instance, "action_single", false);
        }
        return actionSingle;
    }

    public static boolean getActionAutoNode() {
        if (actionAutoNode == null) {
            actionAutoNode = AppHelper.getBooleanPref(TalkBackApplication.instance, "action_auto_node", false);
        }
        return actionAutoNode;
    }

    /**
     * Not cached, so a change to "trans_func" takes effect at once. getTransTo and getTransFrom
     * build their keys from this value.
     */
    public static String getTransFunc() {
        return AppHelper.getStringPref(TalkBackApplication.instance, "trans_func", "ov1");
    }

    public static boolean getActionAnswer() {
        if (actionAnswer == null) {
            actionAnswer = AppHelper.getBooleanPref(TalkBackApplication.instance, "action_answer", false);
        }
        return actionAnswer;
    }

    public static boolean getSpeakComingCall() {
        if (speakComingCall == null) {
            speakComingCall = AppHelper.getBooleanPref(TalkBackApplication.instance, "speak_coming_call", false);
        }
        return speakComingCall;
    }

    /**
     * Works by reflection over every declared field: array fields are emptied in place, and
     * non-final fields are set to null so their getters reload on the next call.
     */
    public static void resetAll() {
        // Clear all values of fields that can be cleared.
        for (Field field : AppSettings.class.getDeclaredFields()) {
            Class<?> type = field.getType();
            try {
                if (type.isArray()) {
                    field.setAccessible(true);
                    // Every array field here has an object element type, so the cast to Object[]
                    // holds. For a static field the object passed to get and set is ignored.
                    Object[] array = (Object[]) field.get(AppSettings.class);
                    // The default tables are constants; only the caches are cleared.
                    if (array != defaultMainMenuKeys && array != defaultGestureNames) {
                        Arrays.fill(array, null);
                    }
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(AppSettings.class, null);
                }
            } catch (Exception e) {
                // A failure on one field is printed and the loop goes on, so the other fields are
                // still reset.
                e.printStackTrace();
            }
        }
        // Clear caches.
        Arrays.fill(gestureCache, null);
        // These fills repeat the loop's work for the caches, so the caches end up empty even if a
        // reflective step on one of them threw.
        Arrays.fill(speedCache, null);
        Arrays.fill(pitchCache, null);
        Arrays.fill(scaleCache, null);
        Arrays.fill(voiceCache, null);
        Arrays.fill(volumeCache, null);
        mainMenuSet = null;
    }

    public static boolean getTransAuto() {
        if (transAuto == null) {
            transAuto = AppHelper.getBooleanPref(TalkBackApplication.instance, "trans_auto", false);
        }
        return transAuto;
    }


    /**
     * The stored name is cached with "strings.json" as the fallback. The log line still reads
     * storage on every call to show the current stored value.
     */
    public static String getCustomLang() {
        if (customLang == null) {
            customLang = AppHelper.getStringPref(TalkBackApplication.instance, "custom_lang", "strings.json");
        }
        Log.w("TAG", "onCreate:get_custom_lang1 " + AppHelper.getStringPref(TalkBackApplication.instance, "custom_lang", "strings.json"));
        return customLang;
    }


    /**
     * The in-memory map is replaced before the write, so it changes even if the JSON conversion or
     * the write fails. The map is stored as JSON text, with list values becoming arrays.
     */
    public static void setNotificationWhiteList(HashMap notificationWhiteList1) {
        notificationWhiteList = notificationWhiteList1;
        try {
            AppHelper.putStringPref(TalkBackApplication.instance, "notification_white_list_map", new JSONObject(notificationWhiteList1).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the white-list setter: cache first, then JSON text under its own key. Any error
     * is printed rather than thrown.
     */
    public static void setNotificationBlackList(HashMap notificationBlackList) {
        AppSettings.notificationBlackList = notificationBlackList;
        try {
            AppHelper.putStringPref(TalkBackApplication.instance, "notification_black_list_map", new JSONObject(notificationBlackList).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置语音包
    public static void setTtsVoice(ResultInfo voicer) {
        // Logs the choice, then updates slot 0 of the voice cache together with storage, so
        // getTtsVoice(0) returns the new summary without a reload.
        StatLogger.logEvent(6, -1, -1, -1, -1, "tts_voicer", voicer.summary, null);
        AppSettings.voiceCache[0] = voicer.summary;
        AppHelper.putStringPref(TalkBackApplication.instance, "tts_voice", voicer.summary);
        AppHelper.putIntPref(TalkBackApplication.instance, voicer.code, "tts_id");
        TalkBackService talkBackService = TalkBackService.instance;
        // With no service instance, only the stored values change. With one, the ServiceActionTask
        // is posted to run first and the VoiceSwitchTask 1000 ms later, so the switch follows it.
        if (talkBackService != null) {
            talkBackService.handler.post(new ServiceActionTask(talkBackService, 13));
            talkBackService.handler.postDelayed(new VoiceSwitchTask(talkBackService, 0, voicer), 1000);
        }
    }

    /**
     * Writes storage before the field. The log line reads the value back to show what was stored.
     */
    public static void setCustomLang(String custom_lang) {
        AppHelper.putStringPref(TalkBackApplication.instance, "custom_lang", custom_lang);
        Log.w("TAG", "onCreate:get_custom_lang2 " + AppHelper.getStringPref(TalkBackApplication.instance, "custom_lang", "strings.json"));
        customLang = custom_lang;
    }

    public static boolean getShowVolume() {
        return AppHelper.getBooleanPref(TalkBackApplication.instance, "show_volume", true);
    }

    public static boolean getFastMode() {
        if (fastMode == null) {
            fastMode = AppHelper.getBooleanPref(TalkBackApplication.instance, "fast_mode", false);
        }
        return fastMode;
    }

    /**
     * Built once from the JSON text under "notification_white_list_map". Each key whose value
     * JsonUtil returns as an array maps to an ArrayList of its elements as strings; other keys are
     * left out. For example, {"a":["x","y"]} yields key a with list [x, y]. If parsing gives null,
     * the empty map is cached anyway, so storage is not read again until a reset or a setter
     * replaces it.
     */
    public static HashMap getNotificationWhiteList() {
        if (notificationWhiteList == null) {
            notificationWhiteList = new HashMap();
            JSONObject notification_white_list_map = JsonUtil.parseJsonObject(AppHelper.getStringPref(TalkBackApplication.instance, "notification_white_list_map", "{}"));
            if (notification_white_list_map != null) {
                Iterator<String> it = notification_white_list_map.keys();
                while (it.hasNext()) {
                    ArrayList arrayList = new ArrayList();
                    String next = it.next();
                    JSONArray jsonArray = JsonUtil.getJsonArray(next, notification_white_list_map);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optString turns each element into text, so a number in the array
                            // arrives as a string.
                            arrayList.add(jsonArray.optString(i));
                        }
                        notificationWhiteList.put(next, arrayList);
                    }
                }
            }
        }

        return notificationWhiteList;
    }

    /**
     * Mirrors getNotificationWhiteList, using the black-list key.
     */
    public static HashMap getNotificationBlackList() {
        if (notificationBlackList == null) {
            notificationBlackList = new HashMap();
            JSONObject notification_black_list_map = JsonUtil.parseJsonObject(AppHelper.getStringPref(TalkBackApplication.instance, "notification_black_list_map", "{}"));
            if (notification_black_list_map != null) {
                Iterator<String> it = notification_black_list_map.keys();
                while (it.hasNext()) {
                    ArrayList arrayList = new ArrayList();
                    String next = it.next();
                    JSONArray jsonArray = JsonUtil.getJsonArray(next, notification_black_list_map);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.optString(i));
                        }
                        notificationBlackList.put(next, arrayList);
                    }
                }
            }
        }
        return notificationBlackList;
    }

    public static boolean getKeyVolumeMoveText() {
        if (keyVolumeMoveText == null) {
            keyVolumeMoveText = AppHelper.getBooleanPref(TalkBackApplication.instance, "key_volume_move_text", false);
        }
        return keyVolumeMoveText;
    }


    public static boolean getAutoOcr() {
        if (autoOcr == null) {
            autoOcr = AppHelper.getBooleanPref(TalkBackApplication.instance, "auto_ocr", false);
        }
        return autoOcr;
    }

    public static String getOcrLang() {
        if (ocrLang == null) {
            ocrLang = AppHelper.getStringPref(TalkBackApplication.instance, "ocr_lang", "zh");
        }
        return ocrLang;
    }

    /**
     * The order is stored as text and parsed, so "2" gives 2. A value that does not parse throws,
     * which leaves the cache null so the next call tries again.
     */
    public static int getSpeakOrder() {
        if (speakOrder == null) {
            speakOrder = Integer.parseInt(AppHelper.getStringPref(TalkBackApplication.instance, "speak_order", "0"));
        }
        return speakOrder;
    }

    public static boolean getFeedSound() {
        if (feedSound == null) {
            feedSound = AppHelper.getBooleanPref(TalkBackApplication.instance, "feed_sound", true);
        }
        return feedSound;
    }

    /**
     * The stored value is a percentage in text form, scaled to a fraction: "100" gives 1.0 and
     * "35" gives 0.35. The division runs only on the first load, so the cached value is already
     * the fraction.
     */
    public static float getFeedVolume() {
        if (feedVolume == null) {
            feedVolume = Float.parseFloat(AppHelper.getStringPref(TalkBackApplication.instance, "feed_volume", "100"));
            feedVolume /= 100;
        }
        return feedVolume;
    }

    public static boolean getCustomLangEnabled() {
        if (customLangEnabled == null) {
            customLangEnabled = AppHelper.getBooleanPref(TalkBackApplication.instance, "custom_lang_enabled", false);
        }
        return customLangEnabled;
    }

    public static boolean getAutoSpeak() {
        if (autoSpeak == null) {
            autoSpeak = AppHelper.getBooleanPref(TalkBackApplication.instance, "auto_speak", false);
        }
        return autoSpeak;
    }

    /**
     * The key ends with the current translation function, so with the default "ov1" it reads
     * "trans_toov1", falling back to "zh". Each function therefore keeps its own language pair.
     */
    public static String getTransTo() {
        return AppHelper.getStringPref(TalkBackApplication.instance, "trans_to" + getTransFunc(), "zh");
    }

    /**
     * Uses the same keying as getTransTo, for example "trans_fromov1", with "en" as the fallback.
     */
    public static String getTransFrom() {
        return AppHelper.getStringPref(TalkBackApplication.instance, "trans_from" + getTransFunc(), "en");
    }

    /**
     * Copies each key of the stored "hot_key" JSON object into a map, with the values as strings.
     * When nothing is stored, "{}" gives an empty map.
     */
    public static HashMap getHotKeyMap() {
        if (hotKeyMap == null) {
            JSONObject hotKeys = JsonUtil.toJsonObject(AppHelper.getStringPref(TalkBackApplication.instance, "hot_key", "{}"));
            HashMap map = new HashMap();
            Iterator<String> it = hotKeys.keys();
            while (it.hasNext()) {
                String next = it.next();
                map.put(next, hotKeys.optString(next));
            }
            hotKeyMap = map;
        }
        return hotKeyMap;
    }

    /**
     * Starts from the R.array.granularity_items resource as the default and takes the stored
     * "menu_granularity" set when there is one. The returned set may be the instance held by
     * SharedPreferences, which Android says must not be modified.
     */
    public static Set getEnabledModes() {
        if (granularityMenuSet == null) {
            TalkBackApplication app = TalkBackApplication.instance;
            Set set = new HashSet(Arrays.asList(TalkBackApplication.instance.getResources().getStringArray(R.array.granularity_items)));
            SharedPreferences preferences = AppHelper.getPrefs(app);
            if (preferences != null) {
                // A stored value of another type makes getStringSet throw, and the catch then
                // keeps the default set.
                try {
                    set = preferences.getStringSet("menu_granularity", set);
                } catch (Exception e) {
                    // Keep the default set if the stored value can't be read.
                }
            }
            granularityMenuSet = set;
        }
        return granularityMenuSet;
    }

    /**
     * The same rules as getEnabledModes() apply, including not modifying the returned set.
     */
    public static Set getMainMenu() {
        // Priority:
        // 1. Keys saved in prefs.
        // 2. Keys in the default set.
        if (mainMenuSet == null) {
            TalkBackApplication app = TalkBackApplication.instance;
            // A fresh HashSet keeps the default table itself from being changed through the
            // returned set.
            Set set = new HashSet(Arrays.asList(defaultMainMenuKeys));
            SharedPreferences preferences = AppHelper.getPrefs(app);
            if (preferences != null) {
                try {
                    set = preferences.getStringSet("menu_main", set);
                } catch (Exception e) {
                    // Keep the default set if the stored value can't be read.
                }
            }
            mainMenuSet = set;
        }
        return mainMenuSet;
    }

    // 该方法用于出现在菜单里面的选项，在朗读时会读出设置的状态
    public static String describeMenuItem(String str) {
        // R.array.keys and R.array.names must be parallel, because the index of the matching key
        // picks the spoken name. Toggle items append the open or close string for their current
        // state. dim_screen returns the action that would toggle it instead of a name. A key not
        // in the list comes back unchanged.
        String[] keys = TalkBackApplication.instance.getResources().getStringArray(R.array.keys);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(str)) {
                switch (str) {
                    case "auto_trans":
                        return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i] + " " + (getTransAuto() ? TalkBackApplication.instance.getString(R.string.open) : TalkBackApplication.instance.getString(R.string.close));
                    case "auto_ocr":
                        return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i] + " " + (getAutoOcr() ? TalkBackApplication.instance.getString(R.string.open) : TalkBackApplication.instance.getString(R.string.close));
                    case "auto_speak":
                        return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i] + " " + (getAutoSpeak() ? TalkBackApplication.instance.getString(R.string.open) : TalkBackApplication.instance.getString(R.string.close));
                    case "count_down":
                        // When no CountDownTask exists, only the name and a trailing space are
                        // returned.
                        return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i] + " " + (CountDownTask.instance == null ? "" : CountDownTask.instance.buildNotificationText());
                    case "dim_screen":
                        // Returns the opposite action, so when dimming is on the item offers to
                        // disable it.
                        return AppHelper.getBooleanPref(TalkBackApplication.instance, "dim_screen", false) ? TalkBackApplication.instance.getString(R.string.disable_dim_screen) : TalkBackApplication.instance.getString(R.string.enable_dim_screen);
                    case "swipe_dy":
                        return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i] + " " + (AppHelper.getBooleanPref(TalkBackApplication.instance, "swipe_dy", false) ? " 已开启 " : " 已关闭 ");
                    default:
                        return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i];
                }
            }
        }
        return str;
    }

    /**
     * Does the same parallel-array lookup as describeMenuItem but adds no state. An unknown key is
     * returned as is.
     */
    public static String lookupLabel(String str) {
        String[] keys = TalkBackApplication.instance.getResources().getStringArray(R.array.keys);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(str)) {
                return TalkBackApplication.instance.getResources().getStringArray(R.array.names)[i];
            }
        }
        return str;
    }

    /**
     * Reads the action stored under the key DialogUtils.keyOf builds for the gesture, falls back
     * to that gesture's entry in defaultGestureNames, and caches the result. For the first load
     * the gesture must be below 46, since the default table is shorter than the cache. For
     * example, gesture 15 with nothing stored gives "to_back".
     */
    public static String getGestureAction(int gesture) {
        if (gestureCache[gesture] == null) {
            gestureCache[gesture] = AppHelper.getStringPref(TalkBackApplication.instance, DialogUtils.keyOf(gesture, "gesture_"), defaultGestureNames[gesture]);
        }
        return gestureCache[gesture];
    }

    /**
     * Slot 0 reads "tts_pitch" and slot 3 reads "tts_pitch3", both with 50 as the default.
     */
    public static int getTtsPitch(int pans) {
        if (pitchCache[pans] == null) {
            pitchCache[pans] = AppHelper.getIntPref(TalkBackApplication.instance,
                    "tts_pitch" + (pans == 0 ? "" : pans),
                    50);
        }
        return pitchCache[pans];
    }

    /**
     * Uses the same slot keying as getTtsPitch under "tts_scale", with 1 as the default.
     */
    public static int getTtsScale(int i) {
        if (scaleCache[i] == null) {
            scaleCache[i] = AppHelper.getIntPref(TalkBackApplication.instance,
                    "tts_scale" + (i == 0 ? "" : i),
                    1);
        }
        return scaleCache[i];
    }

    /**
     * Shares speedCache[0] and the "tts_speed" key with getTtsSpeed(0), so whichever runs first
     * fills the slot for both.
     */
    public static int getDefaultTtsSpeed() {
        if (speedCache[0] == null) {
            speedCache[0] = AppHelper.getIntPref(TalkBackApplication.instance,
                    "tts_speed",
                    50);
        }
        return speedCache[0];
    }

    // 获取朗读的语速
    public static int getTtsSpeed(int slot) {
        // Any slot n other than 0 reads "tts_speed" plus n, for example "tts_speed2", with 50 as
        // the default.
        if (speedCache[slot] == null) {
            speedCache[slot] = AppHelper.getIntPref(TalkBackApplication.instance,
                    "tts_speed" + (slot == 0 ? "" : slot),
                    50);
        }
        return speedCache[slot];
    }

    /**
     * Falls back to "system". setTtsVoice writes this same slot, so a newly chosen voice is
     * returned here without a reload.
     */
    public static String getDefaultTtsVoice() {
        if (voiceCache[0] == null) {
            voiceCache[0] = AppHelper.getStringPref(TalkBackApplication.instance,
                    "tts_voice",
                    "system");
        }
        return voiceCache[0];
    }

    /**
     * For slot 0 the fallback comes from getDefaultTtsVoice, which fills voiceCache[0] itself
     * before this line overwrites it with the same stored value. Other slots fall back to ".".
     */
    public static String getTtsVoice(int slot) {
        if (voiceCache[slot] == null) {
            voiceCache[slot] = AppHelper.getStringPref(TalkBackApplication.instance,
                    "tts_voice" + (slot == 0 ? "" : slot),
                    slot == 0 ? getDefaultTtsVoice() : ".");
        }
        return voiceCache[slot];
    }

    /**
     * Uses the same slot keying under "tts_volume", with 100 as the default.
     */
    public static int getTtsVolume(int slot) {
        if (volumeCache[slot] == null) {
            volumeCache[slot] = AppHelper.getIntPref(TalkBackApplication.instance,
                    "tts_volume" + (slot == 0 ? "" : slot),
                    100);
        }
        return volumeCache[slot];
    }

}
