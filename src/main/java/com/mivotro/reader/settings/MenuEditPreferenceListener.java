/*
 * Opens a dialog for reordering the enabled main-menu entries. The list is built from the saved
 * order, then the built-in keys, then the given defaults, keeping only keys that are enabled and
 * not yet listed. Long-press and tap listeners share selectedIndex to move rows, and OK saves the
 * list through SaveMenuItemsListener. On Android 15 and later the dialog's top is padded so its
 * content clears the cutout or status bar, and that height is cached in the fragment.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.preference.Preference;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.android.gms.internal.measurement.BundledHelpers;
import com.mivotro.reader.R;

import java.util.ArrayList;
import java.util.Set;

import app.camera.AppSettings;
import app.dallator.AppHelper;

import org.json.JSONArray;

public final class MenuEditPreferenceListener implements Preference.OnPreferenceClickListener {
    public final MainMenuActivity.MainMenuFragment owner;
    public final String[] defaults;

    public MenuEditPreferenceListener(MainMenuActivity.MainMenuFragment owner, String[] labels, String[] defaults) {
        this.owner = owner;
        this.defaults = defaults;
    }

    /**
     * Position picked by a long press, or -1 when none. It is reset on each open and after each
     * move.
     */
    public int selectedIndex;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MainMenuActivity.MainMenuFragment fragment = owner;
        String[] defaults = this.defaults;
        ArrayList<String> items = new ArrayList<>();

        // Cleared so a pick from an earlier dialog cannot carry over.
        selectedIndex = -1;
        Set<String> enabledSet = AppSettings.getMainMenu();
        try {
            // The saved order is a JSON array string, and with nothing saved "[]" gives no items.
            // A parse failure is only logged and keeps whatever was added so far.
            JSONArray array = new JSONArray(AppHelper.getStringPref(fragment.getActivity(), "KEY_menu_items", "[]"));
            for (int j = 0; j < array.length(); j++) {
                String item = array.getString(j);
                if (enabledSet.contains(item)) items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the first 11 entries of defaultMainMenuKeys. Enabled keys missing from the saved
        // order are appended after it.
        for (int j = 0; j < 11; j++) {
            String key = AppSettings.defaultMainMenuKeys[j];
            if (enabledSet.contains(key) && !items.contains(key)) items.add(key);
        }
        for (String s : defaults) {
            if (enabledSet.contains(s) && !items.contains(s)) items.add(s);
        }
        final TranslatedListAdapter adapter =
                new TranslatedListAdapter(fragment.getActivity(),
                        android.R.layout.simple_list_item_1, items);
        ListView lv = new ListView(fragment.getActivity());
        lv.setOnItemLongClickListener(new ItemLongClickListener(this));
        lv.setOnItemClickListener(new ItemMoveClickListener(this, adapter, items));
        lv.setAdapter(adapter);
        Dialog dialog = new AlertDialog.Builder(fragment.getActivity(), R.style.DialogTheme)
                .setTitle(R.string.menu_order_heading)
                .setView(lv)
                .setPositiveButton(R.string.button_ok, new SaveMenuItemsListener(this, items))
                .setNegativeButton(R.string.button_cancel, null)
                .create();
        dialog.show();
        if (Build.VERSION.SDK_INT < 35) return true;
        // On Android 15+ keep the dialog content below the display cutout or the status bar
        BundledHelpers.o(dialog.getWindow(), false);
        View decor = dialog.getWindow().getDecorView();
        // fragment.variant caches the top inset. A value above 0 is reused, while 0 or -1 leads to
        // measuring again.
        int heightToAvoid = fragment.variant;
        cutoutCheck:
        if (heightToAvoid <= 0) {
            if (Build.VERSION.SDK_INT >= 29) {
                WindowManager window = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
                if (window != null) {
                    DisplayCutout cutout = window.getDefaultDisplay().getCutout();
                    if (cutout != null) {
                        try {
                            Rect rect = cutout.getBoundingRectTop();
                            // If the cutout rectangle's bottom is 0, the cached value stays as it
                            // was and the status-bar lookup is skipped.
                            if (rect.bottom > 0) fragment.variant = rect.bottom;
                            heightToAvoid = fragment.variant;
                            break cutoutCheck;
                        } catch (Exception e) {
                            // Fall back to the status bar height
                        }
                    }
                }
            }
            // Finds the platform's status_bar_height dimension by name. An id of 0 means it was
            // not found, and -1 is cached.
            int resourceId = fragment.getResources().getIdentifier("status_bar_height", "dimen"
                    , "android");
            if (resourceId > 0) {
                fragment.variant = fragment.getResources().getDimensionPixelSize(resourceId);
            } else fragment.variant = -1;
            heightToAvoid = fragment.variant;
        }
        // Only the top is padded. For example, a cutout bottom of 96 pixels gives 96 pixels of top
        // padding on the decor view.
        decor.setPadding(0, heightToAvoid, 0, 0);
        return true;
    }
}
