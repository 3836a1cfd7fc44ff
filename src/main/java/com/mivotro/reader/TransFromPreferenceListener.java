/*
 * Saves the value picked in a list preference under the key "trans_from" plus the suffix given at
 * construction, then refreshes that list's summary through the settings fragment. Returning true
 * lets the preference keep the new value as well.
 */
package com.mivotro.reader;

import android.preference.ListPreference;
import android.preference.Preference;

import app.dallator.AppHelper;

public final class TransFromPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final String suffix;

    public TransFromPreferenceListener(TalkBackPreferencesActivity.SettingsFragment settingsFragment, String suffix) {
        this.suffix = suffix;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        TalkBackApplication app = TalkBackApplication.instance;
        String value = (String) newValue;
        AppHelper.putStringPref(app, "trans_from" + this.suffix, value);
        TalkBackPreferencesActivity.SettingsFragment.updateListSummaryFor((ListPreference) preference, value);
        return true;
    }
}
