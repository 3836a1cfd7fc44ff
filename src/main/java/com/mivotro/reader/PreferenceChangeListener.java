/*
 * On a change of the translation-function list, rebuilds the dependent language preferences,
 * refreshes the changed list's summary and then accepts the change.
 */
package com.mivotro.reader;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * For "trans_func": the language lists are rebuilt for the chosen translation function (the
 * stored value only changes after this returns, so the new value is handed on).
 */
public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;

    public PreferenceChangeListener(TalkBackPreferencesActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        fragment.initTranslationPrefs(value);
        if (preference instanceof ListPreference) {
            // The summary is set from newValue because getValue still returns the old value at
            // this point.
            TalkBackPreferencesActivity.SettingsFragment.updateListSummaryFor((ListPreference) preference, value);
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
