/*
 * Finishes a move in the menu-order list. A tap on a row moves the item picked earlier by a long
 * press to the tapped position, then clears the pick.
 */
package com.mivotro.reader.settings;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.mivotro.reader.R;

import app.dallator.AppHelper;

public final class ItemMoveClickListener implements AdapterView.OnItemClickListener {
    public final MenuEditPreferenceListener owner;
    public final TranslatedListAdapter adapter;
    public final ArrayList<String> items;

    public ItemMoveClickListener(MenuEditPreferenceListener owner, TranslatedListAdapter adapter,
                          ArrayList<String> items) {
        this.owner = owner;
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> p, View v, int targetIdx, long id) {
        // A value of -1 means nothing is picked, so a tap without an earlier long press does
        // nothing.
        if (owner.selectedIndex >= 0) {
            String msg = String.format(owner.owner.getString(R.string.item_moved_notification),
                    targetIdx);
            AppHelper.announceText(msg);
            // The adapter was built on this same list, so removing here and then inserting through
            // the adapter edits one list. With [A,B,C], picking 0 and tapping 2 gives [B,C,A].
            String moved = items.remove(owner.selectedIndex);
            adapter.insert(moved, targetIdx);
            adapter.notifyDataSetChanged();
            owner.selectedIndex = -1;
        }
    }
}
