/*
 * Acts as both the send button of the feedback dialog and the callback of the request it starts.
 * onClick saves the e-mail preference and posts both fields. result later receives the reply.
 */
package com.mivotro.reader;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import app.dallator.AppHelper;
import app.dallator.ResultCallback;

import java.util.HashMap;

/**
 * Keeps the e-mail for next time and sends the feedback (xz_feedback.php add {email, txt}); the
 * reply is only logged.
 */
public final class FeedbackClickListener implements DialogInterface.OnClickListener, ResultCallback {
    public final TalkBackPreferencesActivity.SettingsFragment fragment;
    public final EditText email;
    public final EditText text;

    public FeedbackClickListener(TalkBackPreferencesActivity.SettingsFragment fragment, EditText email, EditText text) {
        this.fragment = fragment;
        this.email = email;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String address = email.getText().toString();
        // The address is saved before posting, so it is kept even if the request fails.
        AppHelper.putStringPref(fragment.getActivity(), "KEY_USER_EMAIL", address);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", address);
        // Both fields are read at click time, so an empty field is sent as an empty string.
        params.put("txt", text.getText().toString());
        AppHelper.postUnchecked("xz_feedback.php", "add", params, this);
    }

    @Override
    public final void result(String result) {
        // Nothing is shown to the user here.
        Log.i("FeedbackClickListener", "feedback: " + result);
    }
}
