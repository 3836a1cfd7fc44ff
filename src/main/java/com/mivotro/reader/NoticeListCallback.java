/*
 * Receives the notice-list reply, parses it with JsonUtil and shows one dialog row per notice,
 * with its title, content and time on separate lines.
 */
package com.mivotro.reader;

import android.app.Activity;
import android.app.AlertDialog;

import app.dallator.JsonUtil;
import app.dallator.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the app notices (xz_notice.php list) in a dialog: reply {code, data:[{title, content,
 * time}]}, one item per notice.
 */
public final class NoticeListCallback implements ResultCallback {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;

    public NoticeListCallback(TalkBackPreferencesActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void result(String result) {
        Activity activity = fragment.getActivity();
        JSONObject json = JsonUtil.parseJsonObject(result);
        JSONArray data = JsonUtil.getJsonArray("data", json);
        // Any missing piece stops the method quietly: a detached fragment, a code other than 0 (a
        // missing code counts as -1), or no data array.
        if (activity == null || JsonUtil.getIntOr(json, "code", -1) != 0 || data == null) {
            return;
        }
        String[] items = new String[data.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject notice = JsonUtil.getJsonObjectAt(data, i);
            // A non-object entry becomes an empty row so that indexes still line up, and optString
            // gives empty text for missing fields.
            items[i] = notice == null ? "" : notice.optString("title") + "\n" + notice.optString("content") + "\n" + notice.optString("time");
        }
        // The rows get no click listener, and the dialog title comes from the app_notice
        // preference.
        new AlertDialog.Builder(activity)
                .setTitle(fragment.findPreference("app_notice").getTitle())
                .setItems(items, null)
                .setPositiveButton(R.string.dialog_ok, null)
                .create().show();
    }
}
