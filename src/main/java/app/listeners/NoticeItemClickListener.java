/*
 * Opens the edit dialog for a tapped notice list string and chooses the black or white list
 * activity by kind. The string is looked up in internal, not in the adapter, by the tapped
 * position. internal must therefore keep the same order and length as the rows shown.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mivotro.reader.settings.NoticeBlackListActivity;
import com.mivotro.reader.settings.NoticeWhiteListActivity;

import java.util.ArrayList;

/**
 * A string of an app's notice list was tapped: edit it (kind 0 black list, 1 white list).
 */
public final class NoticeItemClickListener implements AdapterView.OnItemClickListener {
    public final Object activity;
    public final ArrayList internal;
    public final ArrayAdapter adapter;
    public final int kind;

    public NoticeItemClickListener(Object activity, ArrayList internal, ArrayAdapter adapter, int kind) {
        this.activity = activity;
        this.internal = internal;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires internal to hold Strings, and a position past its end throws.
        String s = (String) internal.get(position);
        // activity must be of the class that kind selects, or the cast fails. Every kind other
        // than 0 goes to the white list.
        if (kind == 0)
            NoticeBlackListActivity.showEditDialog((NoticeBlackListActivity) activity, s, position, adapter);
        else
            NoticeWhiteListActivity.showEditDialog((NoticeWhiteListActivity) activity, s, position, adapter);
    }
}
