/*
 * Mirrors each check change of a multi-choice dialog into the caller's array at the item's index.
 * kind never changes this, and the array needs one entry per dialog item.
 */
package app.listeners;

import android.content.DialogInterface;

/**
 * Keeps a multi-choice dialog's checks in the caller's array (kind 0 labels, 1 black list, 2
 * white list).
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int kind;
    public final boolean[] flags;

    public MultiChoiceListener(int kind, boolean[] flags) {
        this.kind = kind;
        this.flags = flags;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        flags[which] = isChecked;
    }
}
