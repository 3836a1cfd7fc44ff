/*
 * Turns the custom language on or off. It sets the in-memory flag, saves it as a boolean
 * preference, reloads translated resources for the fragment's activity, and then recreates that
 * activity so the change shows.
 */
package com.mivotro.reader.settings;

import android.preference.Preference;

import com.mivotro.reader.TalkBackApplication;

import app.dallator.AppHelper;
import app.dallator.TranslatedResources;
import app.camera.AppSettings;

public final class CustomLangToggleListener implements Preference.OnPreferenceChangeListener {
    public final LangEdit.LangSettingsFragment fragment;

    public CustomLangToggleListener(LangEdit.LangSettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // The cast expects a Boolean, as a checkbox or switch preference sends.
        boolean enabled = (Boolean) newValue;
        AppSettings.customLangEnabled = enabled;
        AppHelper.putBooleanPref(TalkBackApplication.instance, "custom_lang_enabled", enabled);
        TranslatedResources.reload(fragment.getActivity());
        fragment.getActivity().recreate();
        return true;
    }
}
