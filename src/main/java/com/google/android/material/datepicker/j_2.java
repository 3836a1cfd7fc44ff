package com.google.android.material.datepicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;

import com.mivotro.reader.settings.UserLoginActivity;

/**
 * The app's own click listener by kind: 5 the virtual screen's text field (its touches are read
 * as gestures, so a click needs nothing more); 6 the countdown screen's login button; 7 and 8 the
 * finish buttons of the two editing courses; 9 the account-deletion "send code" button, whose
 * reply CallbackDispatcher kind 21 shows.
 */
public final class j_2 implements View.OnClickListener {
    public final int b;
    public final Object c;

    public j_2(int b, Object c) {
        this.b = b;
        this.c = c;
    }

    @Override
    public final void onClick(View v) {
        switch (b) {
            case 6: {
                Activity a = (Activity) c;
                a.startActivity(new Intent(a, UserLoginActivity.class));
                a.finish();
                break;
            }
            case 7:
            case 8:
                ((Activity) c).finish();
                break;
            case 9:
                AppHelper.postAuthorized("xz_logoff.php", "send", new HashMap(), new CallbackDispatcher(21, this));
                break;
            default:
                break;
        }
    }
}
