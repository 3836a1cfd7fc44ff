/*
 * Fills the game_list multi-select preference with launcher apps. doInBackground has the
 * fragment's loader fill apps off the main thread. onPostExecute, back on the main thread, turns
 * each ResultInfo's heading and summary into the entry and value arrays. It then sets a summary
 * that names the apps already chosen.
 */
package com.mivotro.reader;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.MultiSelectListPreference;

import app.dallator.ResultInfo;

import java.util.ArrayList;

/**
 * Lists the launcher apps in the background and fills the "game_list" choices with them: label as
 * entry, package name as value.
 */
public final class AppLoadTask extends AsyncTask<Void, Void, Void> {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;
    public final ArrayList<ResultInfo> apps;
    public final MultiSelectListPreference gameList;
    private final Activity activity;

    public AppLoadTask(TalkBackPreferencesActivity.SettingsFragment fragment, ArrayList<ResultInfo> apps, MultiSelectListPreference gameList) {
        this.fragment = fragment;
        this.apps = apps;
        this.gameList = gameList;
        // The activity is taken at construction on the caller's thread, so the background step
        // does not have to ask the fragment for it later.
        this.activity = fragment.getActivity();
    }

    @Override
    protected final Void doInBackground(Void... params) {
        TalkBackPreferencesActivity.SettingsFragment.loadLauncherApps(activity.getPackageManager(), apps);
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // Both arrays share indexes with apps, so entry i and value i describe the same app.
        String[] entries = new String[apps.size()];
        String[] values = new String[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            entries[i] = apps.get(i).heading;
            values[i] = apps.get(i).summary;
        }
        gameList.setEntries(entries);
        gameList.setEntryValues(values);
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Chosen apps are matched by package value, so a chosen package that is missing from
            // the list is not named. With apps A and B and only B chosen, the summary reads "B, ",
            // including the trailing separator.
            if (gameList.getValues().contains(values[i])) {
                summary.append(entries[i]).append(", ");
            }
        }
        // With nothing chosen, the summary is empty.
        gameList.setSummary(summary.toString());
    }
}
