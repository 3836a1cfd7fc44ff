/*
 * Hosts the assistant's settings screen. The activity forces a locale built from the system
 * language, can swap in TranslatedResources, asks for notification permission on Android 13 and
 * later, and embeds SettingsFragment. The fragment builds its tree from R.xml.settings and fills
 * in gesture, volume-key, hot-key, language and app lists at runtime. A change to a wired
 * preference goes two ways: onPreferenceChange runs before the save and copies the value into
 * AppSettings static fields (or rejects it), and onSharedPreferenceChanged runs after the save,
 * only between onResume and onPause, and mostly resets those fields to null. Both paths notify
 * TalkBackService.instance when it is running.
 */
package com.mivotro.reader;

import insets.InsetsHelper;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

import app.dallator.AppHelper;
import app.dallator.ResultInfo;
import app.dallator.StatLogger;
import app.dallator.TranslatedResources;
import app.camera.AppSettings;
import app.camera.CallbackDispatcher;
import app.service.TypedDelegate;

import com.baidu.mobstat.StatService;
import com.google.android.gms.internal.measurement.BundledHelpers;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import handlers.IndexedHandler;
import app.util.DialogUtils;
import listeners.IndexedListener;
import permissions.PermissionHelper;
import support.SettingsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The activity hosting SettingsFragment, and the click listener for the four button ids handled in
 * onClick. Its layout must provide R.id.content for the fragment and R.id.logo for the insets
 * listener, since onCreate looks both up.
 */
public class TalkBackPreferencesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it reads null whenever no instance is alive. If
     * two instances overlap, the later onCreate overwrites it and the earlier onDestroy then sets
     * it to null.
     */
    public static TalkBackPreferencesActivity instance;
    /**
     * Built lazily by getResources on the first call made while the custom-language setting is on,
     * then reused. It captures the configuration that super.getResources() had at that moment.
     */
    public TranslatedResources customResources;
    /**
     * Registered while the activity object is being constructed. This meets the rule that
     * registerForActivityResult is called before the activity reaches STARTED. onCreate and the
     * btn_gran2 click launch it with the notification permission name.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContract(2), new IndexedHandler(9));

    /**
     * Runs before onCreate and before any resource is read, so the locale chosen here governs
     * every string the activity loads. Only the language of the current default locale is kept.
     * For example, a default of pt_BR becomes Locale("pt") with no country, so resource folders
     * qualified by region are not matched through this configuration.
     */
    @Override
    public final void attachBaseContext(Context context) {
        // 获取系统语言
        String systemLanguage = Locale.getDefault().getLanguage();
        Log.w("TAG", "attachBaseContext: " + systemLanguage);
        TalkBackApplication.getSupportedLocales();

        Locale locale = new Locale(systemLanguage);
        // Locale.setDefault changes the default for the whole process, not just this activity. Any
        // other code that formats with the default locale also sees the country-less locale.
        Locale.setDefault(locale); // 设置为默认语言

        // The incoming context's configuration gets the new locale, and createConfigurationContext
        // returns a context bound to it. Passing that to super makes it the base for resource
        // lookups and inflation.
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        super.attachBaseContext(context.createConfigurationContext(config));
    }

    /**
     * Every finish request becomes finishAndRemoveTask, which finishes the activities of this task
     * and removes the task from the recents list. Closing settings therefore leaves no task entry
     * behind.
     */
    @Override
    public final void finish() {
        finishAndRemoveTask();
    }

    /**
     * Chooses the Resources object on every call. With custom language off, the framework's
     * resources come back untouched. With it on, a TranslatedResources built from the same assets,
     * display metrics and configuration is returned. The fragment's getResources and getString
     * calls go through this host activity, so they see the same choice.
     */
    @Override
    public final Resources getResources() {
        if (!AppSettings.getCustomLangEnabled()) return super.getResources();
        // The cache is tested only for null. After the first build, a later change to the language
        // setting does not rebuild it while this activity lives.
        if (customResources == null) {
            Resources defaultRes = super.getResources();
            Configuration defaultCfg = defaultRes.getConfiguration();
            customResources = new TranslatedResources(defaultRes, getAssets(), defaultRes.getDisplayMetrics(), defaultCfg);
        }
        return customResources;
    }

    /**
     * Dispatches four button ids; any other id falls through with no action. btn_gran2 rebuilds
     * the screen and repeats the notification permission check from onCreate. btn_grant closes the
     * task. The two protocol buttons fetch a document as JSON from a path under AppHelper.baseUrl
     * and pass the response to a callback bound to this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gran2:
                // setContentView discards the whole view tree, including the fragment's container,
                // so a fresh SettingsFragment is committed into the new R.id.content. Unlike
                // onCreate, there is no saved-state check here, because a click always comes after
                // creation.
                setContentView(R.layout.activity_talkback_preferences_layout);
                getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment(0)).commit();
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // skip the request. The launcher fires only when the permission is missing and no
                // rationale is due. On a first run both hold and the system dialog appears. After
                // one denial, shouldShowRequestPermissionRationale returns true and nothing is
                // asked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String permission = "android.permission.POST_NOTIFICATIONS";
                    if (PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            permissionLauncher.launch(permission);
                        }
                    }
                }
                break;
            case R.id.btn_grant:
                finishAndRemoveTask();
                break;
            case R.id.btn_protocol1:
                // The URL is AppHelper.baseUrl followed directly by doc/privacy_protocol, with no
                // separator inserted here. The empty second argument and the callback go to
                // AppHelper.fetchJson as they are.
                AppHelper.fetchJson(AppHelper.baseUrl.concat("doc/privacy_protocol"), "", new CallbackDispatcher(1, this));
                break;
            case R.id.btn_protocol2:
                // Same request pattern as the privacy button, for doc/user_protocol and with a
                // different callback type.
                AppHelper.fetchJson(AppHelper.baseUrl.concat("doc/user_protocol"), "", new TypedDelegate(26, this));
                break;
        }
    }

    /**
     * Order matters here. The theme is applied before super.onCreate so the window is created with
     * it. The static instance is published before any listener can run, and a usage event is
     * logged and flushed. Then the layout is set, the insets listener is attached to the logo view
     * and the fragment is added. The notification permission check runs last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        instance = this;
        setTitle(R.string.title_activity_preferences);
        // Logging and flushing happen on every creation, including recreation after a
        // configuration change, so each recreation is counted again.
        StatLogger.logEvent(2, 0, 0, -1, -1, null, null, null);
        StatLogger.flushEvents();
        BundledHelpers.o(getWindow(), false);
        setContentView(R.layout.activity_talkback_preferences_layout);
        View root = findViewById(R.id.logo);
        InsetsHelper.setInsetsListener(root, new IndexedHandler(8));
        // On recreation the fragment manager restores the previous SettingsFragment into
        // R.id.content by itself. Committing a new one only when savedInstanceState is null keeps
        // a single copy on screen.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment(0)).commit();
        }
        // Same API 33 check as the btn_gran2 click: request only when the permission is missing
        // and no rationale is due.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = "android.permission.POST_NOTIFICATIONS";
            if (PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    permissionLauncher.launch(permission);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Clearing the static reference lets other code test instance for null instead of reaching
        // a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Closes the page-timing span opened in onResume. Both calls pass the same label, so the
        // start and end refer to one page.
        StatService.onPageEnd(this, "助手设置");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Opens a new page-timing span on every resume; onPause closes it.
        StatService.onPageStart(this, "助手设置");
    }

    /**
     * The settings screen, acting as its own listener for value changes, clicks and stored-value
     * changes. A new key affects AppSettings only if it has a case in the switches below.
     * onSharedPreferenceChanged sees every stored key while the fragment is resumed.
     * onPreferenceChange sees only keys that onCreate gave this fragment as change listener.
     */
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * Assigned in onCreate from the host activity and used there to log one select-content
         * event per creation.
         */
        public FirebaseAnalytics analytics;
        public SettingsHelper settingsHelper;
        public int retryCount;

        /**
         * The framework re-creates fragments through this no-argument constructor after a
         * configuration change or process restart, so it must stay public.
         */
        public SettingsFragment() {
        }

        public SettingsFragment(int variant) {
        }

        /**
         * Builds the screen in a fixed sequence: storage location, XML inflation, wiring by key,
         * values and summaries from AppSettings and stored prefs, background loaders, translation
         * lists, and last the summary and sub-screen passes over the whole tree. Every
         * findPreference call depends on the inflation step. The final updateAllSummaries must
         * come after all values have been set.
         */
        @Override
        public final void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            analytics = FirebaseAnalytics.getInstance(getActivity());
            // Moves this fragment's preference storage to device-protected storage, which can be
            // read before the user first unlocks after boot. It has to precede the XML inflation,
            // because preferences read their stored values when they are attached.
            getPreferenceManager().setStorageDeviceProtected();

            // One analytics event per fragment creation, with the same marker string as id, name
            // and content type.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "onCreate");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "onCreate");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "onCreate");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            // Add a preferences in XML file.
            addPreferencesFromResource(R.xml.settings);

            // The click listener is attached first and the row is then taken off the root screen,
            // so OverlayPermissionListener stays on a preference the user cannot see.
            // removePreference runs only after both the screen and the row are found.
            setClickListenerByKey("overlay_permission", new OverlayPermissionListener(this));
            PreferenceScreen screen = getPreferenceScreen();
            if (screen != null) {
                Preference preference = screen.findPreference("overlay_permission");
                if (preference != null) {
                    screen.removePreference(preference);
                }
            }

            // onPreferenceClick's default case returns false for these keys. So a tap that no
            // listener consumes ends in the framework starting the attached intent, which opens
            // the system accessibility, text-to-speech or notification-listener settings page.
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            Preference a11y = findPreference("accessibility_setting");
            if (a11y != null) {
                a11y.setIntent(intent);
            }
            Intent ttsIntent = new Intent("com.android.settings.TTS_SETTINGS");
            Preference tts = findPreference("tts_setting");
            if (tts != null) {
                tts.setIntent(ttsIntent);
            }
            Intent noticeIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            Preference notice = findPreference("notice_listener");
            if (notice != null) {
                notice.setIntent(noticeIntent);
            }
            setClickListenerByKey("reset_gesture", this);
            // Gesture lists 1 to 45 are set up one by one. The stored value wins unless it is
            // empty or missing; otherwise AppSettings.defaultGestureNames[i] is used, so that
            // array needs an index 45, and slot 0 is never read here. For example, a stored empty
            // string for gesture_3 makes the list show and keep defaultGestureNames[3]. The
            // summary is the label from AppSettings.lookupLabel, not the list's own entry text.
            for (int i = 1; i <= 45; ++i) {
                setChangeListenerByKey("gesture_" + i, this);
                String key = "gesture_" + i;
                String defaultValue = AppSettings.defaultGestureNames[i];
                ListPreference list = (ListPreference) findPreference(key);
                if (list != null) {
                    SharedPreferences prefs = list.getSharedPreferences();
                    String value = prefs.getString(key, defaultValue);
                    if (!TextUtils.isEmpty(value)) defaultValue = value;
                    // ListPreference.setValue writes to storage when the preference is persistent,
                    // so opening the screen records defaults for gestures never set.
                    // onSharedPreferenceChanged is registered only in onResume, so these writes do
                    // not clear AppSettings.gestureCache.
                    list.setValue(defaultValue);
                    String label = AppSettings.lookupLabel(defaultValue);
                    list.setSummary(label);
                }
            }
            // Keys missing from the XML are skipped silently by setChangeListenerByKey, so this
            // list may name keys the current layout lacks. Each key that is found reports to
            // onPreferenceChange.
            setChangeListenerByKey("speak_tips", this);
            setChangeListenerByKey("speak_list", this);
            setChangeListenerByKey("speak_item", this);
            setChangeListenerByKey("speak_type", this);
            setChangeListenerByKey("speak_window", this);
            setChangeListenerByKey("speak_notification", this);
            setChangeListenerByKey("speak_caps", this);
            setChangeListenerByKey("speak_id", this);
            setChangeListenerByKey("speak_emoji", this);
            setChangeListenerByKey("speak_coming_call", this);
            setChangeListenerByKey("feed_vibrator", this);
            setChangeListenerByKey("feed_focus", this);
            setChangeListenerByKey("feed_sound", this);
            setChangeListenerByKey("feed_volume", this);
            setChangeListenerByKey("action_answer", this);
            setChangeListenerByKey("action_proximity", this);
            setChangeListenerByKey("action_single", this);
            setChangeListenerByKey("action_auto_node", this);
            setChangeListenerByKey("speak_order", this);
            setChangeListenerByKey("clock_enabled", this);
            setChangeListenerByKey("clock_interval", this);
            setChangeListenerByKey("clock_hours", this);
            setChangeListenerByKey("key_volume_enabled", this);
            setChangeListenerByKey("notice_bar", this);
            setChangeListenerByKey("notice_toast", this);
            setChangeListenerByKey("notice_append", this);
            setChangeListenerByKey("notice_source", this);
            setChangeListenerByKey("notice_touch_stop", this);
            setChangeListenerByKey("notice_call_stop", this);
            setChangeListenerByKey("tts_a11y", this);
            setChangeListenerByKey("action_navi_bar", this);
            setChangeListenerByKey("key_volume_move_text", this);
            setChangeListenerByKey("sound_package", this);
            setChangeListenerByKey("auto_speak_no_touch", this);
            setChangeListenerByKey("auto_speak", this);
            setChangeListenerByKey("action_double_tap_input", this);
            setChangeListenerByKey("fast_mode", this);
            setChangeListenerByKey("auto_ocr", this);
            setChangeListenerByKey("auto_image", this);
            // Most of these rows only log a statistics event in onPreferenceClick and return
            // false, so the sub-screen behind each still opens. The feedback row opens a dialog
            // instead.
            setClickListenerByKey("content_setting", this);
            setClickListenerByKey("feedback_setting", this);
            setClickListenerByKey("notice_setting", this);
            setClickListenerByKey("gesture_setting", this);
            setClickListenerByKey("menu_setting", this);
            setClickListenerByKey("key_volume", this);
            setClickListenerByKey("clock_setting", this);
            setClickListenerByKey("action_setting", this);
            setClickListenerByKey("feedback", this);
            // The ten volume-key lists get this fragment as change listener. Their summary is the
            // label of the stored string, read through AppHelper.getStringPref with the list's
            // current value as fallback. A list absent from the XML is skipped.
            String[] keyVolumePrefs = new String[]{
                    "key_volume_up_short", "key_volume_down_short",
                    "key_volume_up_long", "key_volume_down_long", "key_volume_up_2",
                    "key_volume_down_2", "key_volume_up_3", "key_volume_down_3",
                    "key_volume_up_down", "key_volume_down_up"
            };
            for (String key : keyVolumePrefs) {
                ListPreference list = (ListPreference) findPreference(key);
                if (list != null) {
                    list.setOnPreferenceChangeListener(this);
                    String value = AppHelper.getStringPref(getActivity(), key, list.getValue());
                    list.setSummary(AppSettings.lookupLabel(value));
                }
            }
            setChangeListenerByKey("menu_granularity", this);
            // Below API 31, the gesture_setting group loses gesture2, gesture3 and gesture4.
            // removePreferenceFromGroup does nothing when the group or an entry is missing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                removePreferenceFromGroup("gesture_setting", "gesture2");
                removePreferenceFromGroup("gesture_setting", "gesture3");
                removePreferenceFromGroup("gesture_setting", "gesture4");
            }
            // If the stored granularity set is empty or absent, every value of
            // R.array.menu_granularity is selected and stored through setValues. An empty set and
            // a missing key are treated alike, so a user who clears every option finds all of them
            // selected again the next time the screen is built.
            Set<String> values = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.menu_granularity)));
            MultiSelectListPreference granularity = (MultiSelectListPreference) getPreferenceScreen().findPreference("menu_granularity");
            if (granularity != null) {
                SharedPreferences prefs = granularity.getSharedPreferences();
                Set<String> saved = prefs.getStringSet("menu_granularity", new HashSet<>());
                if (saved.isEmpty()) {
                    granularity.setValues(values);
                }
            }
            // Makes sure the messaging instance is created
            FirebaseMessaging.getInstance();
            // EmojiCheckTask runs on the shared thread pool, so it can proceed in parallel with
            // other tasks. AppLoadTask below uses execute(), which queues on the serial executor.
            EmojiCheckTask emojiCheck = new EmojiCheckTask(this);
            emojiCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
            // clock_hours is read through AppHelper.getPrefs, not through the preference's own
            // storage. A null store, a missing key or a read that throws (for instance, a value
            // saved under another type) all leave hourSet null.
            Set<String> hourSet = null;
            SharedPreferences prefs = AppHelper.getPrefs(getActivity());
            if (prefs != null) {
                try {
                    hourSet = prefs.getStringSet("clock_hours", null);
                } catch (Exception ignored) {
                }
            }
            // With no stored hours, the list is preset to the strings 8 through 22, fifteen values
            // in all, and setValues also stores them. The clock_hours preference must exist in the
            // XML for this step.
            if (hourSet == null) {
                Set<String> defaultValue = new HashSet<>();
                for (int i = 8; i <= 22; i++) {
                    defaultValue.add(Integer.toString(i));
                }
                MultiSelectListPreference hours = (MultiSelectListPreference) findPreference("clock_hours");
                hours.setValues(defaultValue);
            }
            // The app picker starts with empty entry arrays and this fragment as change listener.
            // AppLoadTask is handed the empty appList and the preference itself. Until it supplies
            // entries, the picker has none to show.
            MultiSelectListPreference gameList = (MultiSelectListPreference) findPreference("game_list");
            gameList.setEntryValues(new String[0]);
            gameList.setEntries(new String[0]);
            gameList.setOnPreferenceChangeListener(this);
            ArrayList<ResultInfo> appList = new ArrayList<>();
            AppLoadTask task = new AppLoadTask(this, appList, gameList);
            task.execute();
            String[] funcs = getResources().getStringArray(R.array.hot_key_item);
            PreferenceScreen root = (PreferenceScreen) findPreference("hot_key");
            HashMap<String, String> map = AppSettings.getHotKeyMap();
            // Each hot-key id becomes a row or a header, depending on its label. A label
            // containing an underscore is skipped. A label equal to the id itself becomes a
            // PreferenceCategory. Any other label becomes a clickable row keyed by the id, with
            // its binding from AppSettings.getHotKeyMap as summary. Rows are appended to the same
            // screen in array order, so a header shows above the rows that follow it.
            for (String item : funcs) {
                String label = AppSettings.lookupLabel(item);
                if (label.contains("_")) {
                    continue;
                }
                if (item.equals(label)) {
                    PreferenceCategory category = new PreferenceCategory(getActivity());
                    category.setTitle(label);
                    root.addPreference(category);
                } else {
                    Preference hotKey = new Preference(getActivity());
                    hotKey.setTitle(label);
                    hotKey.setKey(item);
                    String value = map.get(item);
                    hotKey.setSummary(value);
                    hotKey.setOnPreferenceClickListener(new HotKeyPreferenceClickListener(this, map, item, hotKey));
                    root.addPreference(hotKey);
                }
            }
            // Labels and langValues are paired by index, so both arrays must keep the same order
            // and length of ten. Index 1, for instance, pairs R.string.language_zh with zh, the
            // value stored under ocr_lang.
            String[] entries = new String[]{
                    getString(R.string.language_en),
                    getString(R.string.language_zh),
                    getString(R.string.language_ja),
                    getString(R.string.language_ko),
                    getString(R.string.language_ru),
                    getString(R.string.language_de),
                    getString(R.string.language_fr),
                    getString(R.string.language_it),
                    getString(R.string.language_pt),
                    getString(R.string.language_es)
            };
            String[] langValues = new String[]{"en", "zh", "ja", "ko", "ru", "de", "fr", "it", "pt", "es"};
            ListPreference language = (ListPreference) findPreference("ocr_lang");
            language.setEntries(entries);
            language.setEntryValues(langValues);
            language.setOnPreferenceChangeListener(this);
            // initTranslationPrefs re-keys the two language lists with the current function as
            // suffix and gives them their own listeners. setKey changes what findPreference
            // matches, so after a rename the unsuffixed lookups below for trans_from and trans_to
            // find nothing, and the listeners set there remain.
            String transFunc = AppSettings.getTransFunc();
            initTranslationPrefs(transFunc);
            setChangeListenerByKey("trans_auto", this);
            setChangeListenerByKey("trans_func", new PreferenceChangeListener(this));
            setChangeListenerByKey("trans_from", this);
            setChangeListenerByKey("trans_to", this);

            // Summaries are computed once more over the finished tree, after every value above has
            // been set. The sub-screen click pass acts only on API 35 and later.
            updateAllSummaries(getPreferenceScreen());
            setClickListenersRecursive(getPreferenceScreen());
        }

        /**
         * Appends to the caller's list, without clearing it, one ResultInfo per resolved launcher
         * activity, holding the visible label and package name. loadLabel reads each app's
         * resources, so the cost grows with the number of launcher apps installed.
         */
        public static void loadLauncherApps(PackageManager manager, ArrayList<ResultInfo> list) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            // The list gets one entry per launcher activity, so a package with several launcher
            // activities appears more than once.
            for (ResolveInfo info : manager.queryIntentActivities(intent, PackageManager.MATCH_ALL)) {
                String packageName = info.activityInfo.packageName;
                CharSequence label = info.loadLabel(manager);
                list.add(new ResultInfo(label.toString(), packageName));
            }
        }

        /**
         * Rebuilds the translation source and target lists for one translation function. ov1
         * selects a 70-code list; any other value selects the 36-code default. Each list is found
         * under its plain key or with an ov1 or ov2 suffix, so one of those three must exist. It
         * is then re-keyed to the plain key plus transFunc, which gives each function its own
         * stored pair.
         */
        public final void initTranslationPrefs(String transFunc) {
            String[] languageCodes = {
                    "zh", "en", "ja", "ko", "th",
                    "ru", "bg", "uk", "vi", "ms",
                    "id", "tl", "de", "es", "fr",
                    "cs", "ro", "sv", "nl", "pl",
                    "ar", "fa", "ps", "ur", "hi",
                    "bn", "tr", "ha", "hu", "sw",
                    "uz", "zu", "el", "he", "hy", "ka"
            };
            if (transFunc.equals("ov1")) {
                languageCodes = new String[]{
                        "zh", "fa", "si", "en", "fi", "sk", "ii", "he", "sl", "yue",
                        "hi", "sr", "ja", "hr", "su", "ru", "hu", "sv", "fr", "hy",
                        "sw", "es", "id", "ta", "ar", "is", "te", "it", "tl", "jv",
                        "tr", "ro", "ms", "vi", "ka", "uk", "th", "km", "ur", "ko",
                        "lo", "zu", "de", "lt", "mn", "kka", "lv", "my", "af", "ml",
                        "nm", "am", "mr", "ps", "az", "nb", "ha", "bn", "ne", "uz",
                        "ca", "nl", "tk", "cs", "pl", "tg", "da", "pt", "bg", "el"
                };
            }

            // 获取语言的显示名称
            String[] languageDisplayNames = new String[languageCodes.length];
            // Codes are shown through Locale.getDisplayName in the process default locale; with an
            // English default, de shows as German. When no name is known for a code, the code
            // itself is returned, so every entry gets some label.
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].equals("auto")) {
                    languageDisplayNames[i] = "自动检测";
                } else {
                    Locale locale = new Locale(languageCodes[i]);
                    languageDisplayNames[i] = locale.getDisplayName();
                }
            }

            Log.w("TalkBackPreferencesActivity", "initTrans: " + Arrays.toString(languageDisplayNames));

            // 设置翻译源语言偏好设置
            ListPreference from = (ListPreference) findPreference("trans_from");
            if (from == null) {
                from = (ListPreference) findPreference("trans_fromov1");
            }
            if (from == null) {
                from = (ListPreference) findPreference("trans_fromov2");
            }
            // With transFunc ov2, the list is re-keyed to trans_fromov2 and its value read from
            // that key, falling back to AppSettings.getTransFrom(). With ov1 it becomes
            // trans_fromov1, so each function remembers its own source language.
            from.setKey("trans_from".concat(transFunc));
            from.setEntries(languageDisplayNames);
            from.setEntryValues(languageCodes);
            // The stored-or-fallback value becomes both the default and the current value, and
            // setValue also stores it under the new key.
            from.setDefaultValue(AppHelper.getStringPref(TalkBackApplication.instance, "trans_from".concat(transFunc), AppSettings.getTransFrom()));
            from.setValue(AppHelper.getStringPref(TalkBackApplication.instance, "trans_from".concat(transFunc), AppSettings.getTransFrom()));
            // The summary follows the value just set, found in the display-name array by code.
            updateListSummary(from);

            // 设置翻译目标语言偏好设置
            ListPreference to = (ListPreference) findPreference("trans_to");
            if (to == null) {
                to = (ListPreference) findPreference("trans_toov1");
            }
            if (to == null) {
                to = (ListPreference) findPreference("trans_toov2");
            }
            // Target list gets the same re-keying as the source list, falling back to
            // AppSettings.getTransTo() when its suffixed key holds nothing.
            to.setKey("trans_to".concat(transFunc));
            to.setEntries(languageDisplayNames);
            to.setEntryValues(languageCodes);
            to.setDefaultValue(AppHelper.getStringPref(TalkBackApplication.instance, "trans_to".concat(transFunc), AppSettings.getTransTo()));
            to.setValue(AppHelper.getStringPref(TalkBackApplication.instance, "trans_to".concat(transFunc), AppSettings.getTransTo()));
            updateListSummary(to);
            // Both listeners are bound to this transFunc, so each handles changes under its own
            // suffixed key.
            to.setOnPreferenceChangeListener(new TransToPreferenceListener(this, transFunc));

            // 对 from setOnPreferenceChangeListener
            from.setOnPreferenceChangeListener(new TransFromPreferenceListener(this, transFunc));
        }

        /**
         * Sets the summary to the entry label of the stored value. ListPreference.getSummary
         * treats a set summary as a format string, so the getSummary after each setSummary forces
         * that formatting. A label such as 50% can fail; the next attempt doubles every percent
         * sign, and 50%% formats back to 50%. If that also fails, the raw value is shown, then no
         * summary. Only the first matching value is used, and a value with no match leaves the
         * summary as it was.
         */
        public static void updateListSummary(ListPreference listPreference) {
            CharSequence[] entries = listPreference.getEntries();
            CharSequence[] entryValues = listPreference.getEntryValues();
            // Lists without entry values are left alone. entries must be at least as long as
            // entryValues.
            if (entryValues != null) {
                String value = listPreference.getValue();
                for (int i = 0; i < entryValues.length; i++) {
                    CharSequence entryValue = entryValues[i];
                    if (entryValue != null && entryValue.equals(value)) {
                        try {
                            listPreference.setSummary(entries[i]);
                            listPreference.getSummary();
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                listPreference.setSummary(entries[i].toString().replace("%", "%%"));
                                listPreference.getSummary();
                                break;
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                                try {
                                    listPreference.setSummary(value);
                                    listPreference.getSummary();
                                    break;
                                } catch (Exception ex3) {
                                    ex3.printStackTrace();
                                    try {
                                        listPreference.setSummary(null);
                                        break;
                                    } catch (Exception ex4) {
                                        ex4.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same fallback chain as updateListSummary, but for a value the caller passes in.
         * onPreferenceChange uses it because storage still holds the old value while that callback
         * runs. Here entryValues and each of its elements must be non-null.
         */
        public static void updateListSummaryFor(ListPreference listPreference, String value) {
            CharSequence[] entries = listPreference.getEntries();
            CharSequence[] entryValues = listPreference.getEntryValues();
            for (int i = 0; i < entryValues.length; i++) {
                if (entryValues[i].equals(value)) {
                    try {
                        listPreference.setSummary(entries[i]);
                        listPreference.getSummary();
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            listPreference.setSummary(entries[i].toString().replace("%", "%%"));
                            listPreference.getSummary();
                            return;
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                            try {
                                listPreference.setSummary(value);
                                listPreference.getSummary();
                                return;
                            } catch (Exception ex3) {
                                ex3.printStackTrace();
                                try {
                                    listPreference.setSummary(null);
                                    return;
                                } catch (Exception ex4) {
                                    ex4.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Walks a screen and its nested screens, refreshing list summaries from stored values.
         * Recursion only enters PreferenceScreen children, so lists inside a PreferenceCategory
         * are not visited. For a multi-select list, each selected entry label is appended with a
         * comma and space, in entry-array order: with entry values a, b, c and stored set {c, a},
         * the label of a comes before that of c.
         */
        public static void updateAllSummaries(PreferenceScreen root) {
            for (int i = 0; i < root.getPreferenceCount(); i++) {
                Preference pref = root.getPreference(i);
                if (pref instanceof ListPreference) {
                    updateListSummary((ListPreference) pref);
                } else if (pref instanceof MultiSelectListPreference) {
                    MultiSelectListPreference list = (MultiSelectListPreference) pref;
                    CharSequence[] entries = list.getEntries();
                    CharSequence[] values = list.getEntryValues();
                    Set<String> selected = list.getValues();
                    ArrayList<String> selectedList = new ArrayList<>(selected);

                    if (values != null) {
                        StringBuilder summary = new StringBuilder();
                        for (int j = 0; j < values.length; j++) {
                            if (selectedList.contains(values[j])) {
                                summary.append(entries[j]).append(", ");
                            }
                        }
                        list.setSummary(summary.toString());
                    }
                } else if (pref instanceof PreferenceScreen) {
                    updateAllSummaries((PreferenceScreen) pref);
                }
            }
        }

        /**
         * Looks the group up by key and casts it to PreferenceScreen, so the key must name a
         * screen, not a category. A missing group or child makes the call do nothing.
         */
        public final void removePreferenceFromGroup(String groupKey, String preferenceKey) {
            PreferenceScreen group = (PreferenceScreen) findPreference(groupKey);
            if (group == null) {
                return;
            }
            Preference preference = group.findPreference(preferenceKey);
            if (preference == null) {
                return;
            }
            group.removePreference(preference);
        }

        /**
         * Missing keys are skipped, so callers may name preferences that a layout or an API-level
         * removal has dropped.
         */
        public final void setChangeListenerByKey(String key, Preference.OnPreferenceChangeListener listener) {
            Preference preference = findPreference(key);
            if (preference == null) {
                return;
            }
            preference.setOnPreferenceChangeListener(listener);
        }

        /**
         * On API 35 and later, every nested PreferenceScreen at any depth gets a
         * SubScreenClickListener bound to this fragment, with children processed before their
         * parent. On older releases nothing changes.
         */
        public final void setClickListenersRecursive(PreferenceScreen screen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                int count = screen.getPreferenceCount();
                for (int i = 0; i < count; i++) {
                    Preference pref = screen.getPreference(i);
                    if (pref instanceof PreferenceScreen) {
                        setClickListenersRecursive((PreferenceScreen) pref);
                        pref.setOnPreferenceClickListener(new SubScreenClickListener(this));
                    }
                }
            }
        }

        /**
         * Counterpart of setChangeListenerByKey for click listeners, with the same silent skip for
         * missing keys.
         */
        public final void setClickListenerByKey(String key, Preference.OnPreferenceClickListener listener) {
            Preference preference = findPreference(key);
            if (preference == null) {
                return;
            }
            preference.setOnPreferenceClickListener(listener);
        }

        @Override
        public final void onPause() {
            super.onPause();
            // Stops listening to stored-value changes while the screen is not in the foreground.
            // Registration happens again in onResume, so writes made in between do not reset
            // AppSettings fields through onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Runs before a new value is stored: returning true lets the framework save it, false
         * rejects it. The summary is refreshed from newValue itself, since storage still holds the
         * old value. The switch then copies the value into AppSettings. For many keys,
         * onSharedPreferenceChanged later sets the same field to null once the save completes.
         * Casts follow widget type: switches deliver Boolean, single lists String, multi-select
         * lists Set<String>.
         */
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // Logged before any handling, so rejected changes, such as a clock switch refused for
            // missing exact-alarm access, are logged too.
            StatLogger.logEvent(6, -1, -1, -1, -1, preference.getKey(), "" + newValue, null);
            if (preference instanceof ListPreference) {
                updateListSummaryFor((ListPreference) preference, (String) newValue);
            } else if (preference instanceof MultiSelectListPreference) {
                MultiSelectListPreference listPreference = (MultiSelectListPreference) preference;
                Set<String> value = (Set<String>) newValue;  // 新选择的值
                listPreference.getEntries();
                CharSequence[] entryValues = listPreference.getEntryValues();

                StringBuilder summary = new StringBuilder();
                int i = 0;
                // Builds the multi-select summary from the proposed set in entry-array order, each
                // label followed by a comma and space, and sets it once the index passes the last
                // entry.
                while (true) {
                    if (i >= entryValues.length) {
                        listPreference.setSummary(summary.toString());
                        break;
                    }
                    if (value.contains(entryValues[i])) {
                        summary.append(listPreference.getEntries()[i]).append(", ");
                    }
                    i++;
                }
            }

            String preferenceKey = preference.getKey();
            switch (preferenceKey) {
                case "speak_id":
                    AppSettings.idSpeak = (Boolean) newValue;
                    return true;
                case "feed_vibrator":
                    AppSettings.feedVibrator = (Boolean) newValue;
                    return true;
                case "trans_auto":
                    AppSettings.transAuto = (Boolean) newValue;
                    return true;
                case "menu_main":
                    AppSettings.mainMenuSet = (Set<String>) newValue;
                    return true;
                // Enabling the clock on API 31 and later requires exact-alarm access. Without it,
                // the system page for granting it opens and false is returned, so the switch stays
                // off and nothing is stored. Otherwise the flag is copied, and a running service
                // cancels its alarm before scheduling again, for both on and off.
                case "clock_enabled": {
                    boolean enabled = (Boolean) newValue;
                    if (enabled) {
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            Uri alarmUri = Uri.parse("package:" + getActivity().getPackageName());
                            Intent alarmIntent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", alarmUri);
                            getActivity().startActivity(alarmIntent);
                            return false;
                        }
                    }
                    AppSettings.clockEnabled = enabled;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.cancelAlarm();
                        service.scheduleClockAlarm();
                    }
                    return true;
                }
                case "action_navi_bar":
                    AppSettings.actionNaviBar = (Boolean) newValue;
                    return true;
                case "speak_notification":
                    return true;
                case "notice_bar":
                    // The list stores numbers as strings. Integer.valueOf turns 2 into a boxed 2
                    // and throws NumberFormatException on non-numeric text.
                    AppSettings.noticeBar = Integer.valueOf((String) newValue);
                    return true;
                case "action_auto_node":
                    AppSettings.actionAutoNode = (Boolean) newValue;
                    return true;
                // The new package name goes straight to the running service's sound player; no
                // AppSettings field is set.
                case "sound_package": {
                    String newName = (String) newValue;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.soundPlayer.loadPackage(newName);
                    }
                    return true;
                }
                case "tts_a11y": {
                    // The field is set before the service reads it back through
                    // AppSettings.getTtsA11y, so the service receives the new value.
                    AppSettings.ttsA11y = (Boolean) newValue;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.setAccessibilityVolume(AppSettings.getTtsA11y());
                    }
                    return true;
                }
                case "menu_granularity":
                    AppSettings.granularityMenuSet = (Set<String>) newValue;
                    return true;
                // New hours take effect at once by cancelling and rescheduling the alarm on the
                // running service. With no service running, only the field changes.
                case "clock_hours": {
                    AppSettings.clockHours = (Set<String>) newValue;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.cancelAlarm();
                        service.scheduleClockAlarm();
                    }
                    return true;
                }
                case "key_volume_move_text":
                    AppSettings.keyVolumeMoveText = (Boolean) newValue;
                    return true;
                case "notice_touch_stop":
                    AppSettings.noticeTouchStop = (Boolean) newValue;
                    return true;
                case "auto_image":
                    AppSettings.autoImage = (Boolean) newValue;
                    return true;
                case "auto_speak":
                    AppSettings.autoSpeak = (Boolean) newValue;
                    return true;
                case "fast_mode":
                    AppSettings.fastMode = (Boolean) newValue;
                    return true;
                case "action_double_tap_input":
                    AppSettings.doubleTapInput = (Boolean) newValue;
                    return true;
                case "speak_window":
                    AppSettings.windowSpeak = (Boolean) newValue;
                    return true;
                case "notice_toast":
                    AppSettings.noticeToast = (Boolean) newValue;
                    return true;
                case "auto_speak_no_touch":
                    AppSettings.autoSpeakNoTouch = (Boolean) newValue;
                    return true;
                case "notice_append":
                    AppSettings.noticeAppend = (Boolean) newValue;
                    return true;
                case "feed_focus":
                    AppSettings.feedFocus = (Boolean) newValue;
                    return true;
                case "feed_sound":
                    AppSettings.feedSound = (Boolean) newValue;
                    return true;
                // The interval arrives as a string such as 15 and is parsed to 15 before the alarm
                // is rescheduled.
                case "clock_interval": {
                    String interval = (String) newValue;
                    AppSettings.clockInterval = Integer.parseInt(interval);
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.cancelAlarm();
                        service.scheduleClockAlarm();
                    }
                    return true;
                }
                // The assignment stores the flag and also keeps it for the permission check. The
                // service keeps its phone-state listener while either this flag or action_answer
                // is on. On API 26 and later, the first missing permission among phone state, call
                // log, contacts and phone numbers triggers one request for all four, with request
                // code 456. The change is accepted whatever the outcome, and the result goes to
                // the activity's onRequestPermissionsResult.
                case "speak_coming_call": {
                    Boolean isChecked = AppSettings.speakComingCall = (Boolean) newValue;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.registerPhoneStateListener(AppSettings.getSpeakComingCall() || AppSettings.getActionAnswer());
                    }
                    if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return true;
                        }

                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return true;
                        }
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return true;
                        }
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return true;
                        }
                    }
                    return true;
                }
                case "notice_call_stop":
                    AppSettings.noticeCallStop = (Boolean) newValue;
                    return true;
                // The list stores a percentage string: 80 becomes 80.0f and then 0.8f, so a 0 to
                // 100 input gives a 0 to 1 fraction.
                case "feed_volume":
                    float volume = Float.parseFloat((String) newValue);
                    AppSettings.feedVolume = volume / 100.0f;
                    return true;
                case "notice_source":
                    AppSettings.noticeSource = (Boolean) newValue;
                    return true;
                case "game_list": {
                    // The set is copied into a new list, whose order follows the set's iteration
                    // order rather than the entry order.
                    Set<String> set = (Set<String>) newValue;
                    AppSettings.gameList = new ArrayList<>(set);
                    return true;
                }
                // Same pattern as speak_coming_call, with the answer-calls and phone-state
                // permissions requested together under request code 123.
                case "action_answer": {
                    Boolean isChecked = AppSettings.actionAnswer = (Boolean) newValue;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.registerPhoneStateListener(AppSettings.getSpeakComingCall() || AppSettings.getActionAnswer());
                    }
                    if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if ((getActivity().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE}, 123);
                            return true;
                        }

                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE}, 123);
                            return true;
                        }
                    }
                    return true;
                }
                case "action_proximity": {
                    // The service switches its proximity handling to the value just stored, read
                    // back through the AppSettings getter.
                    AppSettings.actionProximity = (Boolean) newValue;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.setProximityEnabled(AppSettings.getActionProximity());
                    }
                    return true;
                }
                case "ocr_lang":
                    // Holds one of the ten codes paired with the labels in onCreate.
                    AppSettings.ocrLang = newValue.toString();
                    return true;
                case "auto_ocr":
                    AppSettings.autoOcr = (Boolean) newValue;
                    return true;
                case "action_single":
                    AppSettings.actionSingle = (Boolean) newValue;
                    return true;
                case "speak_caps":
                    AppSettings.capsSpeak = (Boolean) newValue;
                    return true;
                case "speak_item":
                    AppSettings.itemSpeak = (Boolean) newValue;
                    return true;
                case "speak_list":
                    AppSettings.listSpeak = (Boolean) newValue;
                    return true;
                case "speak_tips":
                    AppSettings.limitAppSpeak = (Boolean) newValue;
                    return true;
                case "speak_type":
                    AppSettings.typeSpeak = (Boolean) newValue;
                    return true;
                case "speak_emoji":
                    AppSettings.speakEmoji = (Boolean) newValue;
                    return true;
                case "speak_order":
                    AppSettings.speakOrder = Integer.parseInt((String) newValue);
                    return true;
                case "key_volume_enabled":
                    AppSettings.keyVolumeEnabled = (Boolean) newValue;
                    return true;
                // Keys without their own case. For gesture_N, N is parsed from the text after the
                // eight-character prefix (gesture_12 gives 12), and the value goes into
                // AppSettings.gestureCache[12], so N must lie within that array. key_ lists get a
                // summary from the value's label. key_volume_enabled and key_volume_move_text also
                // start with key_, but their cases come first, so they never reach here. Other
                // keys just return true.
                default:
                    if (preference.getKey().startsWith("gesture_")) {
                        int keyID = Integer.parseInt(preference.getKey().substring(8));
                        String value = (String) newValue;
                        AppSettings.gestureCache[keyID] = value;
                        preference.setSummary(AppSettings.lookupLabel(value));
                    }
                    if (preference.getKey().startsWith("key_")) {
                        String value = (String) newValue;
                        String name = AppSettings.lookupLabel(value);
                        preference.setSummary(name);
                        return true;
                    }
                    break;
            }
            return true;
        }

        /**
         * Returns true only when it consumes the click by showing a dialog. False lets the
         * framework continue, opening the row's sub-screen or intent. Rows registered with this
         * fragment as click listener arrive here directly; others arrive through
         * onPreferenceTreeClick.
         */
        @Override
        public final boolean onPreferenceClick(Preference preference) {
            if (preference.getKey() == null) {
                return false;
            }

            String key = preference.getKey();
            switch (key) {
                case "content_setting":
                    StatLogger.logEvent(2, 0, 14, -1, -1, null, null, null);
                    return false;
                case "reset_gesture":
                    // Only the positive button runs GestureResetListener; the cancel button closes
                    // the dialog with no action.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.reset_gesture_ok)
                            .setPositiveButton(R.string.dialog_ok, new GestureResetListener(this))
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .create();
                    alertDialog.show();
                    return true;
                // app_notice gets no click listener by key in onCreate, so it arrives through
                // onPreferenceTreeClick. The language sent is the default locale's language if the
                // app's configured locales include one with that language, otherwise en. For
                // Chinese the country is added, so a matching zh locale with country TW is sent as
                // zh-rTW.
                case "app_notice":
                    NoticeListCallback callback = new NoticeListCallback(this);
                    String lang = Locale.getDefault().getLanguage();
                    LocaleList locales = TalkBackApplication.instance.getResources().getConfiguration().getLocales();
                    int size = locales.size();
                    int k = 0;
                    while (true) {
                        if (k >= size) {
                            lang = "en";
                            break;
                        }
                        // Scans the configured locales in order and stops at the first whose
                        // language matches. If the loop runs off the end, the language is replaced
                        // by en.
                        if (!locales.get(k).getLanguage().equals(lang)) {
                            k++;
                            continue;
                        }
                        if (lang.equals("zh")) {
                            lang = lang + "-r" + locales.get(k).getCountry();
                        }
                        break;
                    }
                    HashMap<String, String> param = new HashMap<>();
                    DialogUtils.putPair(20, param, "page_sum", 0, "page_cur");
                    param.put("lan", lang);
                    // The request is posted with the callback and the method returns false, so the
                    // framework's default handling of the row still runs while the response is
                    // pending.
                    AppHelper.postUnchecked("xz_notice.php", "list", param, callback);
                    return false;
                case "menu_setting":
                    StatLogger.logEvent(2, 0, 18, -1, -1, null, null, null);
                    return false;
                case "clock_setting":
                    StatLogger.logEvent(2, 0, 20, -1, -1, null, null, null);
                    return false;
                case "feedback_setting":
                    StatLogger.logEvent(2, 0, 15, -1, -1, null, null, null);
                    return false;
                case "gesture_setting":
                    StatLogger.logEvent(2, 0, 17, -1, -1, null, null, null);
                    return false;
                case "notice_setting":
                    StatLogger.logEvent(2, 0, 16, -1, -1, null, null, null);
                    return false;
                case "key_volume":
                    StatLogger.logEvent(2, 0, 19, -1, -1, null, null, null);
                    return false;
                case "action_setting":
                    StatLogger.logEvent(2, 0, 21, -1, -1, null, null, null);
                    return false;
                case "feedback":
                    // Builds a two-field form in code: the email field is filled from the stored
                    // KEY_USER_EMAIL value, and the feedback field starts empty. The dialog is not
                    // cancelable, so back presses and outside taps do not close it; only its
                    // buttons do. The positive button's listener receives both fields, so it reads
                    // their text at the moment it is pressed.
                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    EditText userEmail = new EditText(getActivity());
                    userEmail.setHint(R.string.feedback_input_email);
                    userEmail.setText(AppHelper.getStringPref(getActivity(), "KEY_USER_EMAIL", ""));
                    EditText userFeedback = new EditText(getActivity());
                    userFeedback.setHint(R.string.feedback_input_text);
                    layout.addView(userEmail, params);
                    layout.addView(userFeedback, params);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.feedback_title)
                            .setView(layout)
                            .setCancelable(false)
                            .setPositiveButton(R.string.dialog_ok, new FeedbackClickListener(this, userEmail, userFeedback));
                    DialogUtils.showWithNegativeButton(builder, R.string.dialog_cancel, null);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Every tree click goes through onPreferenceClick once: preferences whose click listener is
         * this fragment have already been through it. Returning true there stops further
         * handling such as launching the preference's intent. Returning false lets the sub-screen
         * or intent open as usual, which is why the logging cases return false.
         */
        @Override
        public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            return preference.getOnPreferenceClickListener() != this && onPreferenceClick(preference);
        }

        /**
         * Registration here pairs with the removal in onPause. The notification-listener switch
         * shows whether NotificationListener.instance is currently set, not a stored choice. It is
         * refreshed on each return, for example after the user comes back from the system settings
         * that the row opens. Titles are then re-applied from their resource ids.
         */
        @Override
        public final void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            SwitchPreference listenerPref = (SwitchPreference) findPreference("notice_listener");
            listenerPref.setChecked(NotificationListener.instance != null);
            applyDialogTitles(getPreferenceScreen());
        }

        /**
         * Re-reads titles from resource ids through each preference's context, recursing only into
         * PreferenceScreen children. Rows titled with plain text, such as the hot-key rows built
         * in onCreate, report a title resource of 0 and keep their text.
         */
        public static void applyDialogTitles(PreferenceScreen screen) {
            int count = screen.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                Preference pref = screen.getPreference(i);
                int title = pref.getTitleRes();
                if (title != 0) {
                    pref.setTitle(title);
                }
                if (pref instanceof DialogPreference) {
                    ((DialogPreference) pref).setDialogTitle(title);
                }
                if (pref instanceof PreferenceScreen) {
                    applyDialogTitles((PreferenceScreen) pref);
                }
            }
        }

        /**
         * Runs after a value has been stored, for any key written to this fragment's preference
         * storage while it is resumed, including keys that have no change listener. Most cases
         * store null in the matching AppSettings field instead of a value. The branches that need
         * the value at once read it back through an AppSettings getter or straight from
         * sharedPreferences.
         */
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "speak_id":
                    AppSettings.idSpeak = null;
                    return;
                case "feed_vibrator":
                    AppSettings.feedVibrator = null;
                    return;
                case "menu_main":
                    AppSettings.mainMenuSet = null;
                    return;
                // Mirrors the check in onPreferenceChange for values written by other means. If
                // exact alarms are not allowed on API 31 and later, the settings page opens and
                // false is written back through AppHelper.putBooleanPref. The method returns
                // before clockEnabled or the service is touched.
                case "clock_enabled": {
                    if (sharedPreferences.getBoolean(key, false)) {
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            Uri alarmUri = Uri.parse("package:" + getActivity().getPackageName());
                            Intent alarmIntent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", alarmUri);
                            getActivity().startActivity(alarmIntent);
                            AppHelper.putBooleanPref(getActivity(), key, false);
                            return;
                        }
                    }
                    // Read again rather than reused from the check above, so a stored false takes
                    // the same path and cancels the running alarm before rescheduling.
                    AppSettings.clockEnabled = sharedPreferences.getBoolean(key, false);
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.cancelAlarm();
                        service.scheduleClockAlarm();
                    }
                    return;
                }
                case "action_navi_bar":
                    AppSettings.actionNaviBar = null;
                    return;
                case "speak_notification":
                    return;
                case "notice_bar":
                    AppSettings.noticeBar = null;
                    return;
                case "action_auto_node":
                    AppSettings.actionAutoNode = null;
                    return;
                case "sound_package": {
                    // Falls back to 1 when the key is missing.
                    String newName = sharedPreferences.getString(key, "1");
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.soundPlayer.loadPackage(newName);
                    }
                    return;
                }
                case "tts_a11y": {
                    AppSettings.ttsA11y = null;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.setAccessibilityVolume(AppSettings.getTtsA11y());
                    }
                    return;
                }
                case "menu_granularity":
                    AppSettings.granularityMenuSet = null;
                    return;
                case "clock_hours": {
                    // Unlike most cases, the set is stored directly, and it is null when the key
                    // is missing, before the service reschedules.
                    AppSettings.clockHours = sharedPreferences.getStringSet(key, null);
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.cancelAlarm();
                        service.scheduleClockAlarm();
                    }
                    return;
                }
                case "key_volume_move_text":
                    AppSettings.keyVolumeMoveText = null;
                    return;
                case "notice_touch_stop":
                    AppSettings.noticeTouchStop = null;
                    return;
                case "auto_speak":
                    AppSettings.autoSpeak = null;
                    return;
                case "fast_mode":
                    AppSettings.fastMode = null;
                    return;
                case "speak_window":
                    AppSettings.windowSpeak = null;
                    return;
                case "notice_toast":
                    AppSettings.noticeToast = null;
                    return;
                case "auto_speak_no_touch":
                    AppSettings.autoSpeakNoTouch = null;
                    return;
                case "notice_append":
                    AppSettings.noticeAppend = null;
                    return;
                case "feed_focus":
                    AppSettings.feedFocus = null;
                    return;
                case "feed_sound":
                    AppSettings.feedSound = null;
                    return;
                case "clock_interval": {
                    // A missing key gives the fallback string 15, which parses to an interval of
                    // 15.
                    String interval = sharedPreferences.getString(key, "15");
                    AppSettings.clockInterval = Integer.parseInt(interval);
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.cancelAlarm();
                        service.scheduleClockAlarm();
                    }
                    return;
                }
                case "speak_coming_call": {
                    // The field is reset first, and getSpeakComingCall is called afterwards to get
                    // the flag. That flag drives the listener registration and the four-permission
                    // request under request code 456, as in onPreferenceChange.
                    AppSettings.speakComingCall = null;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.registerPhoneStateListener(AppSettings.getSpeakComingCall() || AppSettings.getActionAnswer());
                    }
                    if (AppSettings.getSpeakComingCall() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return;
                        }
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return;
                        }
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return;
                        }
                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 456);
                            return;
                        }
                    }
                    return;
                }
                case "notice_call_stop":
                    AppSettings.noticeCallStop = null;
                    return;
                case "feed_volume":
                    AppSettings.feedVolume = null;
                    return;
                case "notice_source":
                    AppSettings.noticeSource = null;
                    return;
                case "action_answer": {
                    // Same sequence for the answer-calls flag, requesting the answer-calls and
                    // phone-state permissions together under request code 123.
                    AppSettings.actionAnswer = null;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.registerPhoneStateListener(AppSettings.getSpeakComingCall() || AppSettings.getActionAnswer());
                    }
                    if (AppSettings.getActionAnswer() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if ((getActivity().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE}, 123);
                            return;
                        }

                        if ((getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                            getActivity().requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE}, 123);
                            return;
                        }
                    }
                    return;
                }
                case "action_proximity": {
                    AppSettings.actionProximity = null;
                    TalkBackService service = TalkBackService.instance;
                    if (service != null) {
                        service.setProximityEnabled(AppSettings.getActionProximity());
                    }
                    return;
                }
                case "action_single":
                    AppSettings.actionSingle = null;
                    return;
                case "speak_caps":
                    AppSettings.capsSpeak = null;
                    return;
                case "speak_item":
                    AppSettings.itemSpeak = null;
                    return;
                case "speak_list":
                    AppSettings.listSpeak = null;
                    return;
                case "speak_tips":
                    AppSettings.limitAppSpeak = null;
                    return;
                case "speak_type":
                    AppSettings.typeSpeak = null;
                    return;
                case "speak_emoji":
                    AppSettings.speakEmoji = null;
                    return;
                case "speak_order":
                    AppSettings.speakOrder = null;
                    return;
                case "key_volume_enabled":
                    AppSettings.keyVolumeEnabled = null;
                    return;
                // For gesture_N, cache slot N is cleared, and the summary shows the label of
                // AppSettings.getGestureAction(N), called after the clear. key_ rows take their
                // summary from the stored string, or an empty string when it is missing, and such
                // a row must exist on this screen.
                default:
                    if (key.startsWith("gesture_")) {
                        int number = Integer.parseInt(key.substring(8));
                        AppSettings.gestureCache[number] = null;
                        Preference pref = findPreference(key);
                        String latestGesture = AppSettings.getGestureAction(Integer.parseInt(key.substring(8)));
                        if (pref != null) pref.setSummary(AppSettings.lookupLabel(latestGesture));
                    }
                    if (key.startsWith("key_")) {
                        String value = sharedPreferences.getString(key, "");
                        String itemText = AppSettings.lookupLabel(value);
                        Preference keyPref = findPreference(key);
                        keyPref.setSummary(itemText);
                        return;
                    }
                    return;
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Attaches an insets listener to the fragment's root view once it exists; the
            // activity's onCreate does the same for its logo view.
            InsetsHelper.setInsetsListener(view, new IndexedListener(this, 9, view));
        }
    }
}
