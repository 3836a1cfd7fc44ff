/*
 * Sends the user from a preference click to the system overlay-permission page for this package,
 * returning true so the preference does nothing else.
 */
package com.mivotro.reader;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.provider.Settings;

/**
 * Opens the system page where the user lets this app draw over other apps.
 */
public final class OverlayPermissionListener implements Preference.OnPreferenceClickListener {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;

    public OverlayPermissionListener(TalkBackPreferencesActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String packageName = fragment.getActivity().getPackageName();
        // The package: URI makes the settings page open on this app rather than on the full app
        // list.
        fragment.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)));
        return true;
    }
}
