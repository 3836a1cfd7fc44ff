/*
 * Click handler for a button inside a dialog's own layout; it dismisses the dialog. kind is stored
 * but never read by onClick, so every kind behaves the same.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

/**
 * A cancel button placed inside a dialog's own view: closes the dialog. The kind only tells the
 * callers apart (0 language detail, 1 sound detail, 2 sound manager).
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int kind;

    public DialogDismissClickListener(AlertDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
