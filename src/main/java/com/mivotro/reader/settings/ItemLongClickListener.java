/*
 * Marks a list row as the item to move. A long press stores its position in the owning menu editor
 * and announces an instruction, and returning true consumes the press.
 */
package com.mivotro.reader.settings;

import android.view.View;
import android.widget.AdapterView;

import com.mivotro.reader.R;

import app.dallator.AppHelper;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MenuEditPreferenceListener owner;

    public ItemLongClickListener(MenuEditPreferenceListener owner) { this.owner = owner; }

    @Override
    public final boolean onItemLongClick(AdapterView<?> p, View v, int idx, long id) {
        owner.selectedIndex = idx;
        AppHelper.announceText(owner.owner.getString(R.string.instruction_item_selected));
        return true;
    }
}
