/*
 * Forwards a click on a countdown row to the adapter's listener with the row's entry. It reports
 * the button id for kind 0 and the row layout id for any other kind.
 */
package app.dallator;

import android.view.View;

import com.mivotro.reader.R;
import com.mivotro.reader.settings.CountDownActivity;

public final class CountDownClickListener implements View.OnClickListener {
    public final int kind;
    public final CountDownEntry entry;
    public final CountDownAdapter adapter;

    public CountDownClickListener(CountDownAdapter adapter, int position, CountDownEntry entry, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public final void onClick(View v) {
        // The listener is read from the adapter at click time, so a listener set after binding
        // still receives the click.
        switch (kind) {
            case 0:
                ((CountDownActivity) adapter.listener).onActionClick(R.id.button1, entry);
                return;
            default:
                ((CountDownActivity) adapter.listener).onActionClick(R.id.layout, entry);
                return;
        }
    }
}
