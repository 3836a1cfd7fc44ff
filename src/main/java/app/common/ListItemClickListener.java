/*
 * Holds a kind and a target. onItemClick casts target to ReaderActivity only for kind 3 and passes
 * on the clicked position; other kinds do nothing.
 */
package app.common;

import android.view.View;
import android.widget.AdapterView;

import com.mivotro.reader.editmode.ReaderActivity;

/**
 * Item clicks of a list; kind 3 is the reader's line list: reading jumps to the line clicked.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ListItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row's index in the adapter, used as the line number.
        if (kind == 3)
            ((ReaderActivity) target).readLine(position);
    }
}
