/*
 * Adjusts a nested preference screen's dialog after it opens. It calls BundledHelpers.o on the
 * window with false. It then pads the top of the decor view by the bottom edge of the cutout, or
 * by the system status_bar_height dimension when there is no top cutout. Returning false lets the
 * normal click handling go on.
 */
package com.mivotro.reader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.google.android.gms.internal.measurement.BundledHelpers;

/**
 * On Android 15+ a nested screen opens as an edge-to-edge dialog; its content is moved below the
 * display cutout or the status bar. The click then goes on as usual.
 */
public final class SubScreenClickListener implements Preference.OnPreferenceClickListener {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;

    public SubScreenClickListener(TalkBackPreferencesActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The screen's dialog is already shown: Preference.performClick runs onClick first.
        Dialog dialog = ((PreferenceScreen) preference).getDialog();
        // With no dialog or window there is nothing to pad, and the click is left to the default
        // handling.
        if (dialog == null || dialog.getWindow() == null) {
            return false;
        }
        BundledHelpers.o(dialog.getWindow(), false);
        int top = 0;
        WindowManager manager = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayCutout cutout = manager == null ? null : manager.getDefaultDisplay().getCutout();
        if (cutout != null) {
            // getBoundingRectTop gives an empty Rect when the cutout has no top part, so top stays
            // 0 and the status bar fallback runs.
            Rect rect = cutout.getBoundingRectTop();
            top = rect.bottom;
        }
        if (top <= 0) {
            // The dimension is looked up by name in the android package; an id of 0 means it was
            // not found, which leaves top at 0 and adds no padding.
            int id = fragment.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                top = fragment.getResources().getDimensionPixelSize(id);
            }
        }
        // Only the top padding takes a value, and the other three sides are set to 0.
        dialog.getWindow().getDecorView().setPadding(0, top, 0, 0);
        return false;
    }
}
