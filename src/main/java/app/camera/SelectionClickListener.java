/*
 * flags and names are parallel arrays from the multi-choice dialog. onClick picks the list fields
 * of the black-list or white-list activity and brings them in line with the choices. It then
 * redraws the list and saves the whole entries map to AppSettings.
 */
package app.camera;

import android.content.DialogInterface;

import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.NoticeBlackListActivity;
import com.mivotro.reader.settings.NoticeWhiteListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The accept button of the "add" choice of the notice lists (kind 2 black, 3 white): checked
 * apps are added with an empty string list, unchecked ones removed, and the list is saved.
 */
public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final boolean[] flags;
    public final String[] names;
    /**
     * Any value other than 2 is treated as the white list.
     */
    public final int kind;

    public SelectionClickListener(BaseActivity activity, boolean[] flags, String[] names, int kind) {
        this.activity = activity;
        this.flags = flags;
        this.names = names;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList items;
        HashMap entries;
        android.widget.ArrayAdapter adapter;
        if (kind == 2) {
            NoticeBlackListActivity a = (NoticeBlackListActivity) activity;
            items = a.items;
            entries = a.entries;
            adapter = a.adapter;
        } else {
            NoticeWhiteListActivity a = (NoticeWhiteListActivity) activity;
            items = a.items;
            entries = a.entries;
            adapter = a.adapter;
        }
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // The contains checks keep items free of duplicates and stop an app that is already
            // listed from having its strings reset to an empty list.
            if (flags[i] && !items.contains(name)) {
                items.add(name);
                entries.put(name, new ArrayList());
            } else if (!flags[i] && items.contains(name)) {
                items.remove(name);
                entries.remove(name);
            }
        }
        // The adapter is notified once, after all changes.
        adapter.notifyDataSetChanged();
        // The full entries map is written, not only the changed apps.
        if (kind == 2)
            AppSettings.setNotificationBlackList(entries);
        else
            AppSettings.setNotificationWhiteList(entries);
    }
}
