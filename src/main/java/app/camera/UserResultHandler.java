/*
 * Handles server replies for the user screen in two modes set by kind. Kind 0 restores a backup:
 * the reply's data field goes through decompressHex, must carry ver 1 or higher, and its settings
 * and labels are written locally. The sound package and speaker are then reloaded, and sound,
 * language and, if missing, engine packages are requested from the server. Any other kind handles
 * an account deletion reply, wiping local account preferences and showing a dialog on success.
 * Failures in either mode are reported with tipText.
 */
package app.camera;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.UserMainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.dallator.AppHelper;
import app.dallator.DownloadCallback;
import app.dallator.JsonUtil;
import app.dallator.ResultCallback;
import app.dallator.ResultInfo;
import app.dallator.TokenStore;
import app.anim.ActionRunnable;
import app.audio.TtsManager;

import app.download.DownloadTask;

import app.util.PathJoiner;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserResultHandler implements ResultCallback {
    /**
     * 0 restores a backup; any other value handles account deletion.
     */
    public final int kind;

    public final UserMainActivity activity;

    public UserResultHandler(UserMainActivity userMainActivity, int kind) {
        this.kind = kind;
        this.activity = userMainActivity;
    }

    @Override // app.dallator.ResultCallback
    public final void result(String str) {
        UserMainActivity userMainActivity = this.activity;
        switch (this.kind) {
            case 0:
                JSONObject jsonObject = JsonUtil.parseJsonObject(str);
                // A missing code reads as 0 and counts as success here, unlike the deletion
                // branch, whose default is -1.
                if (JsonUtil.getIntOr(jsonObject, "code", 0) != 0) {
                    userMainActivity.tipText(R.string.restore_failed);
                    return;
                }
                // The data string is passed through decompressHex and parsed as a nested JSON
                // object.
                JSONObject data = JsonUtil.parseJsonObject(AppHelper.decompressHex(JsonUtil.getStringOr("data", jsonObject)));
                // A missing ver reads as 0, so a backup without it is rejected along with any
                // version below 1.
                if (JsonUtil.getIntOr(data, "ver", 0) < 1) {
                    userMainActivity.tipText(R.string.restore_failed);
                    return;
                }
                // Restore the synced settings into the local preferences
                JSONObject settings = JsonUtil.getJsonObject("settings", data);
                // Keys are first copied into a map, keeping the value types that JSONObject.opt
                // returns.
                HashMap map = new HashMap<>();
                Iterator<String> iterator = settings.keys();
                while (iterator.hasNext()) {
                    String settingKey = iterator.next();
                    map.put(settingKey, settings.opt(settingKey));
                }
                SharedPreferences preferences = AppHelper.getPrefs(userMainActivity.getActivity());
                Set set = map.entrySet();
                SharedPreferences.Editor editor = preferences.edit();
                for (Map.Entry entry : (Set<Map.Entry>) set) {
                    String key = (String) entry.getKey();
                    // The login token is never restored, so the current session's token stays as
                    // it is.
                    if (key.equals("KEY_LOGIN_TOKEN")) {
                        continue;
                    }
                    Object value = entry.getValue();
                    // Each value is written with the editor method that matches its type. A value
                    // that matches none of the listed types is not written.
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                        continue;
                    }
                    if (value instanceof String) {
                        editor.putString(key, (String) value);
                        continue;
                    }
                    if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                        continue;
                    }
                    if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                        continue;
                    }
                    if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                        continue;
                    }
                    if (value instanceof Set) {
                        editor.putStringSet(key, (Set) value);
                        continue;
                    }
                    if (value instanceof Map) {
                        // A map is stored as the set of its values, and its keys are dropped.
                        editor.putStringSet(key, new HashSet<>(((Map) value).values()));
                        continue;
                    }
                    if (value instanceof JSONObject) {
                        // Nested objects are kept as their JSON text.
                        editor.putString(key, ((JSONObject) value).toString());
                        continue;
                    }
                    if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray) value;
                        HashSet<String> stringSet = new HashSet<>();
                        // Array items become strings through optString, and equal strings collapse
                        // into one set entry. For example, [1, "1", 2] becomes {"1", "2"}.
                        for (int i = 0; i < array.length(); i++) {
                            stringSet.add(array.optString(i));
                        }
                        editor.putStringSet(key, stringSet);
                    }
                }
                // commit writes synchronously, so the restored values are stored before the sound
                // package preference is read below.
                editor.commit();
                JSONObject labels = JsonUtil.getJsonObject("labels", data);
                BaseActivity baseActivity = userMainActivity.getActivity();
                // The labels replace the in-memory config before they are saved.
                AppHelper.labelConfig = labels;
                AppHelper.saveLabels(baseActivity);
                AppSettings.resetAll();
                TalkBackService service = TalkBackService.instance;
                // When a service instance is present, its sound package is reloaded from the
                // restored preference (default "1"). The old speaker is shut down and replaced
                // with a new TtsManager.
                if (service != null) {
                    service.soundPlayer.loadPackage(AppHelper.getStringPref(TalkBackApplication.instance, "sound_package", "1"));
                    service.speaker.shutdown();
                    service.speaker = new TtsManager(service);
                }
                userMainActivity.tipText(R.string.restore_done);
                String engineName;
                // The ResultInfo's two fields and engineName all take the default voice name.
                ResultInfo resultInfo = new ResultInfo(AppSettings.getDefaultTtsVoice(), engineName = AppSettings.getDefaultTtsVoice());
                loadEngine: {
                    // Only engines whose name starts with "dallator" need a local package. If the zip
                    // is missing, it is downloaded first and setEngine is skipped through the
                    // break.
                    if (engineName.startsWith("dallator")) {
                        String dir = AppHelper.getDallatorDir(userMainActivity);
                        File packageFile = new File(dir, PathJoiner.join(new StringBuilder(), resultInfo.summary, ".zip"));
                        if (!packageFile.exists()) {
                            // The engine package is missing locally, download it first
                            AppHelper.announceText(userMainActivity.getString(R.string.engine_downloading));
                            // The download task receives the ResultInfo, the target zip and the
                            // directory, and runs as the callback of the engine info request.
                            DownloadTask downloadTask = new DownloadTask(resultInfo, packageFile, dir, userMainActivity);
                            AppHelper.postUnchecked("xz_tts_info.php", "info", new HashMap<>(), downloadTask);
                            break loadEngine;
                        }
                    }
                    // Reached when the engine needs no local package or its zip is already
                    // present.
                    AppSettings.setTtsVoice(new ResultInfo(AppSettings.getDefaultTtsVoice(), AppSettings.getDefaultTtsVoice()));
                }
                AppSettings.resetAll();
                BaseActivity soundActivity = userMainActivity.getActivity();
                // The sound package preference is treated as a path. Only a value containing a
                // slash starts a server load, so the default "1" is skipped.
                File soundFile = new File(AppHelper.getStringPref(soundActivity, "sound_package", "1"));
                Log.w("TAG", "load:sound_package " + soundFile);
                if (soundFile.toString().contains("/")) {
                    AppHelper.postAuthorized("xz_audio.php", "load", new HashMap<>(), new DownloadCallback(soundActivity, soundFile, 1));
                }
                BaseActivity langActivity = userMainActivity.getActivity();
                File langDir = AppHelper.getLangDir(langActivity);
                // The language settings load is requested on every restore, with the language
                // directory handed to DownloadCallback kind 0.
                AppHelper.postAuthorized("xz_lan_set.php", "load", new HashMap<>(), new DownloadCallback(langActivity, langDir, 0));
                // Action 21 runs one second later on the looper of the thread that created this
                // Handler.
                new Handler().postDelayed(new ActionRunnable(21, this), 1000L);
                return;
            default:
                JSONObject response = JsonUtil.parseJsonObject(str);
                // A reply that cannot be parsed shows nothing at all.
                if (response != null) {
                    // Only code 0 counts as success. A missing code defaults to -1 and reports
                    // failure.
                    if (JsonUtil.getIntOr(response, "code", -1) == 0) {
                        userMainActivity.tipText(userMainActivity.getString(R.string.account_deleted));
                        // Clears the stored phone and login token, then resets score, invite
                        // price, level, friend count and the used invite code's id and text to
                        // fixed starting values: 0, 100, 1, 0, 0 and "".
                        AppHelper.putStringPref(userMainActivity.getActivity(), "KEY_LOGIN_PHONE", "");
                        TokenStore.saveLoginToken(userMainActivity.getActivity(), "");
                        AppHelper.putIntPref(userMainActivity, 0, "KEY_MY_SCORE");
                        AppHelper.putIntPref(userMainActivity, 100, "KEY_INVITE_CODE_PRICE");
                        AppHelper.putIntPref(userMainActivity, 1, "KEY_MY_LEVEL");
                        AppHelper.putIntPref(userMainActivity, 0, "KEY_MY_FRIEND_SUM");
                        AppHelper.putIntPref(userMainActivity, 0, "KEY_INVITE_CODE_I_USE_ID");
                        AppHelper.putStringPref(userMainActivity, "KEY_INVITE_CODE_I_USE_CODE", "");
                        // The message dialog is dismissed through DismissListener kind 2 on the
                        // activity, so that step runs only after the user closes it.
                        new AlertDialog.Builder(userMainActivity.getActivity()).setMessage(userMainActivity.getString(R.string.account_deleted_message))
                                .setPositiveButton(R.string.ok, null)
                                .setOnDismissListener(new com.mivotro.reader.DismissListener(2, userMainActivity)).create().show();
                    } else {
                        userMainActivity.tipText(userMainActivity.getString(R.string.account_delete_failed));
                    }
                }
                return;
        }
    }
}
