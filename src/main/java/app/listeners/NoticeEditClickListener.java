/*
 * Removes one string from a notice list adapter when the dialog button is pressed. Neither which
 * nor kind is consulted, so this listener belongs only on the remove button.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * The remove button of a notice list string (kind 0 black list, 1 white list).
 */
public final class NoticeEditClickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;
    public final String text;
    public final int kind;

    public NoticeEditClickListener(ArrayAdapter adapter, String text, int kind) {
        this.adapter = adapter;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ArrayAdapter.remove drops only the first equal string, so each duplicate needs its own
        // removal.
        adapter.remove(text);
        adapter.notifyDataSetChanged();
    }
}
