/*
 * Serves two kinds of long press in one class. The constructor used decides which fields are set,
 * and onLongClick branches on whether activity is non-null. The dictionary path passes the view,
 * tagged with the entry's JSON, to a new DictLongClickListener and returns its answer. The
 * countdown path opens a dialog whose ChoiceClickListener 4 acts on the entry.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.dallator.CountDownAdapter;
import app.dallator.CountDownEntry;
import app.dialog.ChoiceClickListener;

import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.DictActivity;

import org.json.JSONObject;
import com.mivotro.reader.R;

/**
 * Long press on a countdown row (edit/delete menu) or on a dictionary translation (the entry's
 * detail menu).
 */
public final class LongPressMenuListener implements View.OnLongClickListener {
    public final CountDownAdapter adapter;
    public final int position;
    public final CountDownEntry entry;
    public final DictActivity activity;
    public final JSONObject json;

    public LongPressMenuListener(CountDownAdapter adapter, int position, CountDownEntry entry) {
        this.adapter = adapter;
        this.position = position;
        this.entry = entry;
        this.activity = null;
        this.json = null;
    }

    public LongPressMenuListener(DictActivity activity, JSONObject json) {
        this.adapter = null;
        // The -1 and the nulls mark the countdown fields as unused in dictionary mode.
        this.position = -1;
        this.entry = null;
        this.activity = activity;
        this.json = json;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (activity != null) {
            // The JSON travels on the view's tag for DictLongClickListener to read, replacing any
            // tag the view already held.
            v.setTag(json);
            return new DictLongClickListener(activity).onLongClick(v);
        }
        android.content.Context ctx = v.getContext();
        new AlertDialog.Builder(ctx).setTitle(entry.name)
                .setItems(new String[]{ctx.getString(R.string.edit_selection), ctx.getString(R.string.delete)},
                        new ChoiceClickListener((CountDownActivity) adapter.listener, 4, entry))
                .show();
        // Returning true consumes the long press.
        return true;
    }
}
