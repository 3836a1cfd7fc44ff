/*
 * Binds one item to a key combination. onPreferenceClick opens a dialog that uses this object as
 * both its key listener and its clear button's listener. onKey ignores back and lone modifiers; on
 * the release of any other key it stores that key's name and dismisses the dialog. The clear
 * button removes the binding. Both paths end in save, which updates the shared map, writes the
 * whole map as JSON and sets the summary.
 */
package com.mivotro.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.KeyEvent;

import app.dallator.AppHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Lets the user bind a keyboard key to one action: the dialog waits for a key press (with its
 * Ctrl/Alt/Shift/Meta modifiers), or clears the binding. The map (AppSettings' cached hot-key map)
 * is saved as JSON under "hot_key". A binding reads like "Ctrl+Alt+A": modifiers in that order,
 * then KeyEvent.keyCodeToString without its "KEYCODE_" prefix.
 */
public final class HotKeyPreferenceClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnKeyListener, DialogInterface.OnClickListener {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;
    /**
     * Shared map from item to key name; every change rewrites the full preference from it.
     */
    public final HashMap map;
    public final String item;
    public final Preference preference;

    public HotKeyPreferenceClickListener(TalkBackPreferencesActivity.SettingsFragment fragment, HashMap map, String item, Preference preference) {
        this.fragment = fragment;
        this.map = map;
        this.item = item;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.pref_hot_key)
                .setMessage(preference.getTitle())
                .setOnKeyListener(this)
                .setPositiveButton(R.string.del, this)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create().show();
        // Returning true marks the click as handled.
        return true;
    }

    /** Names the key the way the service matches it, e.g. "Ctrl+Alt+A". */
    public static String keyName(KeyEvent event) {
        StringBuilder name = new StringBuilder();
        // Modifiers are always written in this fixed order, so Shift and Ctrl pressed in either
        // order give "Ctrl+Shift+".
        if (event.isCtrlPressed()) name.append("Ctrl+");
        if (event.isAltPressed()) name.append("Alt+");
        if (event.isShiftPressed()) name.append("Shift+");
        if (event.isMetaPressed()) name.append("Meta+");
        // For example, KEYCODE_F5 becomes "F5", and with Ctrl held the result is "Ctrl+F5".
        return name.append(KeyEvent.keyCodeToString(event.getKeyCode()).replace("KEYCODE_", "")).toString();
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back still closes the dialog; modifier keys alone only start a combination.
        if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.isModifierKey(keyCode)) {
            return false;
        }
        // Only the release saves, and the modifier state is read from that up event.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            save(keyName(event));
            dialog.dismiss();
        }
        // Returning true for the down event as well keeps other keys from reaching the dialog.
        return true;
    }

    /** The clear button. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog closes itself after a button click.
        save(null);
    }

    private void save(String key) {
        if (key == null) {
            map.remove(item);
        } else {
            map.put(item, key);
        }
        AppHelper.putStringPref(fragment.getActivity(), "hot_key", new JSONObject(map).toString());
        // After clearing, the summary is set to null, which leaves the preference with no summary
        // text.
        preference.setSummary(key);
    }
}
