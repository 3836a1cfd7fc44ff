/*
 * Reacts to a dialog closing by kind: only kind 2 does anything, finishing the Activity held in
 * target, and every other kind returns without work.
 */
package com.mivotro.reader;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog dismiss listener by kind. 2: the logout notice of the user screen
 * was closed, so that screen, now showing a logged-out account, is closed too; 3: the countdown
 * chooser of the service's count_down action was closed without a choice, which needs nothing.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // target must be an Activity for kind 2; other kinds never cast it.
        if (kind == 2) {
            ((Activity) target).finish();
        }
    }
}
