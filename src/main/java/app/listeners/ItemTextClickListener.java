/*
 * Reads a tapped view's whole text aloud through AppHelper.announceText; kind is stored but never
 * changes what is spoken.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import app.dallator.AppHelper;

/**
 * A section of a dictionary entry's detail (0 word forms, 1 learning notes, 2 example
 * sentences): a click reads the section aloud.
 */
public final class ItemTextClickListener implements View.OnClickListener {
    public final int kind;

    public ItemTextClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // The cast means this listener may only be attached to TextView instances.
        AppHelper.announceText(((TextView) v).getText().toString());
    }
}
