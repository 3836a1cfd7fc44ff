/*
 * Handles clicks for several screens in one class, choosing the action by kind; target is cast to
 * Activity for kinds 6 to 8 and not used for kind 9.
 */
package com.mivotro.reader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;

import com.mivotro.reader.settings.UserLoginActivity;

/**
 * Click listener by kind: 5 the virtual screen's text field (its touches are read
 * as gestures, so a click needs nothing more); 6 the countdown screen's login button; 7 and 8 the
 * finish buttons of the two editing courses; 9 the account-deletion "send code" button, whose
 * reply CallbackDispatcher kind 21 shows.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must be an Activity whenever kind is 6, 7 or 8, or the cast in onClick throws.
     */
    public final Object target;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 6: {
                Activity a = (Activity) target;
                a.startActivity(new Intent(a, UserLoginActivity.class));
                // Finishing the caller after starting login keeps it out of the back stack.
                a.finish();
                break;
            }
            case 7:
            case 8:
                ((Activity) target).finish();
                break;
            case 9:
                // The empty map sends no extra fields, and the reply goes to a dispatcher of kind
                // 21 that holds this listener.
                AppHelper.postAuthorized("xz_logoff.php", "send", new HashMap(), new CallbackDispatcher(21, this));
                break;
            // Kind 5 and any unknown kind do nothing here.
            default:
                break;
        }
    }
}
