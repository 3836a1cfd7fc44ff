/*
 * Resets gestures 1 to 45 in one pass. For each one, the default name is written to preferences,
 * the cached entry is cleared, and the matching list preference is updated.
 */
package com.mivotro.reader;

import android.content.DialogInterface;
import android.preference.ListPreference;

import app.camera.AppSettings;
import app.dallator.AppHelper;

/**
 * Puts all 45 gestures back to their default actions, in storage, in the cache and on screen.
 */
public final class GestureResetListener implements DialogInterface.OnClickListener {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;

    public GestureResetListener(TalkBackPreferencesActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Starts at 1 because gesture keys are numbered from 1; defaultGestureNames and
        // gestureCache use the same number as index, so each needs at least 46 slots.
        for (int i = 1; i <= 45; i++) {
            String key = "gesture_" + i;
            String value = AppSettings.defaultGestureNames[i];
            AppHelper.putStringPref(fragment.getActivity(), key, value);
            // Setting the cache slot to null drops any earlier value held for that gesture.
            AppSettings.gestureCache[i] = null;
            ListPreference list = (ListPreference) fragment.findPreference(key);
            // A gesture with no preference on this screen is still reset in storage.
            if (list != null) {
                list.setValue(value);
                list.setSummary(AppSettings.lookupLabel(value));
            }
        }
    }
}
