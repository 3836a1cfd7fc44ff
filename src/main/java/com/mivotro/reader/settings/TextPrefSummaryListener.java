/*
 * Shows each new text value as the preference's summary and writes it to TranslatedResources under
 * the fixed key. It acts the same as TextPrefSaveListener, and returning true lets the preference
 * keep the value.
 */
package com.mivotro.reader.settings;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.dallator.TranslatedResources;

public final class TextPrefSummaryListener implements Preference.OnPreferenceChangeListener {
    public final EditTextPreference pref;
    public final String key;

    public TextPrefSummaryListener(EditTextPreference pref, String key) {
        this.pref = pref;
        this.key = key;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = newValue.toString();
        pref.setSummary(value);
        TranslatedResources.putString(key, value);
        return true;
    }
}
