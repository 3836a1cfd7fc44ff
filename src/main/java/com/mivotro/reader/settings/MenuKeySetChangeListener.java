/*
 * Adds or removes a preference's key in the shared main-menu key set when its checkbox changes. It
 * then publishes the set to AppSettings and commits it to preferences under "menu_main".
 */
package com.mivotro.reader.settings;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.mivotro.reader.TalkBackApplication;

import java.util.Set;

import app.dallator.AppHelper;
import app.camera.AppSettings;

public final class MenuKeySetChangeListener implements Preference.OnPreferenceChangeListener {
    public final Set<String> keys;

    public MenuKeySetChangeListener(Set<String> keys) { this.keys = keys; }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean isChecked = (Boolean) newValue;
        // The set is changed in place and that same object is stored. Adding a key twice leaves
        // one copy, and removing an absent key changes nothing.
        if (isChecked) keys.add(preference.getKey());
        else keys.remove(preference.getKey());
        AppSettings.mainMenuSet = keys;
        TalkBackApplication app = TalkBackApplication.instance;
        try {
            SharedPreferences.Editor editor = AppHelper.getPrefs(app).edit();
            editor.putStringSet("menu_main", keys);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
