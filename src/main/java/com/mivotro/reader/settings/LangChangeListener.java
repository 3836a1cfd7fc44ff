/*
 * Applies a newly chosen language. It stores the value as the custom language, reloads translated
 * resources for the fragment's activity, and then posts a RecreateRunnable on a Handler so the
 * activity is recreated half a second later.
 */
package com.mivotro.reader.settings;

import android.os.Handler;
import android.preference.Preference;

import app.dallator.TranslatedResources;
import app.camera.AppSettings;

public final class LangChangeListener implements Preference.OnPreferenceChangeListener {
    public final LangEdit.LangSettingsFragment fragment;

    public LangChangeListener(LangEdit.LangSettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newLang) {
        AppSettings.setCustomLang((String) newLang);
        TranslatedResources.reload(fragment.getActivity());
        new Handler().postDelayed(new RecreateRunnable(this), 500);
        return true;
    }
}
