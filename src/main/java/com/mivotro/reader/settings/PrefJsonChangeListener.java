/*
 * Edits one label entry held in a JSON object. Each change writes the new text under its key,
 * shows it as the summary, and saves the labels through AppHelper for the fragment's activity. An
 * empty value also removes the preference from its screen.
 */
package com.mivotro.reader.settings;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import app.dallator.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrefJsonChangeListener implements Preference.OnPreferenceChangeListener {
    public final LabelEdit.LabelPreferenceFragment owner;
    public final JSONObject json;
    public final String key;
    public final EditTextPreference pref;
    public final PreferenceScreen screen;

    public PrefJsonChangeListener(LabelEdit.LabelPreferenceFragment owner, JSONObject json, String key, EditTextPreference pref, PreferenceScreen screen) {
        this.owner = owner;
        this.json = json;
        this.key = key;
        this.pref = pref;
        this.screen = screen;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            final String val = newValue.toString();
            json.put(key, newValue.toString());
            pref.setSummary(newValue.toString());
            AppHelper.saveLabels(owner.getActivity());
            // An empty string is still put and saved before the row is removed, so the key stays
            // in the JSON with an empty value.
            if (val.isEmpty()) screen.removePreference(preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
