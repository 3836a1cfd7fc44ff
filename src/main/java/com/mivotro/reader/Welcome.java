/*
 * On launch, checks a stored consent flag; when it is unset, a dialog that cannot be cancelled
 * holds the user until they agree or refuse. Agreeing stores the flag, so later launches skip
 * straight ahead, and both paths end in openSettings, which replaces this activity. After show,
 * the neutral button is rebound to fetch the policy text again, and the reply goes to
 * CallbackDispatcher kind 4.
 */
package com.mivotro.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.camera.ActionClickListener;
import app.camera.CallbackDispatcher;
import app.dallator.AppHelper;

import com.mivotro.reader.settings.BaseActivity;

/**
 * Launcher: asks once for consent to the privacy policy (whose text comes from the server), then
 * opens the settings. Refusing closes the app.
 */
public class Welcome extends BaseActivity implements DialogInterface.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false default means a first launch, or one after app data is cleared, shows the
        // dialog.
        if (AppHelper.getBooleanPref(this, "KEY_PRIVACY_AGREED", false)) {
            openSettings();
            return;
        }
        // Since it cannot be cancelled, back or a touch outside cannot dismiss it without a
        // choice.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_policy)
                .setCancelable(false)
                .setPositiveButton(R.string.agree, this)
                .setNegativeButton(R.string.disagree, new ActionClickListener(2, this))
                .setNeutralButton(R.string.privacy_policy, null)
                .create();
        dialog.show();
        // Set after show so that reading the policy leaves the consent dialog open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this);
        // The server's policy text is shown over the consent at once.
        onClick(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
    }

    /** The privacy policy button. */
    @Override
    public void onClick(View v) {
        AppHelper.fetchJson(AppHelper.baseUrl.concat("doc/privacy_protocol"), "", new CallbackDispatcher(4, this));
    }

    /** The agree button. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored before leaving, so the next launch takes the early return in onCreate.
        AppHelper.putBooleanPref(this, "KEY_PRIVACY_AGREED", true);
        openSettings();
    }

    private void openSettings() {
        startActivity(new Intent(this, TalkBackPreferencesActivity.class));
        // Finishing keeps this screen out of the back stack, so back from settings does not return
        // to it.
        finish();
    }
}
