/*
 * Keeps one slot of a string array in step with a text preference. Each accepted edit becomes the
 * summary, is written into the array at a fixed index, and the whole array is stored again under
 * its key.
 */
package com.mivotro.reader.settings;

import android.preference.EditTextPreference;
import android.preference.Preference;

import app.dallator.TranslatedResources;

public final class ArrayItemUpdateListener implements Preference.OnPreferenceChangeListener {
    public final EditTextPreference pref;
    public final int index;
    public final String key;
    public final String[] values;


    public ArrayItemUpdateListener(EditTextPreference pref, String[] values, int index, String key) {
        this.pref = pref;
        this.values = values;
        this.index = index;
        this.key = key;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String val = newValue.toString();
        pref.setSummary(newValue.toString());
        // The array is held by reference, so this write changes the caller's array too.
        values[index] = val;
        TranslatedResources.putStringArray(key, values);
        return true;
    }
}
