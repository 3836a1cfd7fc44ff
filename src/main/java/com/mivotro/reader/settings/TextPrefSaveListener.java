/*
 * Stores an edited text preference as a translated string. The new value becomes the preference's
 * summary and is written to TranslatedResources under the given key, and returning true lets the
 * preference keep the value.
 */
package com.mivotro.reader.settings;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.dallator.TranslatedResources;

public final class TextPrefSaveListener implements Preference.OnPreferenceChangeListener {
    public final EditTextPreference pref;
    public final String key;

    public TextPrefSaveListener(EditTextPreference pref, String key) {
        this.pref = pref;
        this.key = key;
    }

    @Override
    public final boolean onPreferenceChange(Preference p, Object v) {
        String val = v.toString();
        pref.setSummary(val);
        TranslatedResources.putString(key, val);
        return true;
    }
}
