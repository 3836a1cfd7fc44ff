/*
 * Saves the reordered menu when the dialog's button is pressed. The item list is shared with the
 * list view's adapter and so holds every move, and it is written as a JSON array string under
 * "KEY_menu_items".
 */
package com.mivotro.reader.settings;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.dallator.AppHelper;

import org.json.JSONArray;

public final class SaveMenuItemsListener implements DialogInterface.OnClickListener {
    public final MenuEditPreferenceListener owner;
    public final ArrayList<String> items;

    public SaveMenuItemsListener(MenuEditPreferenceListener owner, ArrayList<String> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppHelper.putStringPref(owner.owner.getActivity(), "KEY_menu_items", new JSONArray(items).toString());
    }
}
