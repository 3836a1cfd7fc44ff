/*
 * Receives the upload reply and writes it to the log under the Backup tag, with no other effect.
 */
package com.mivotro.reader;

import android.content.Context;
import android.util.Log;

import app.dallator.ResultCallback;

/**
 * Callback for the sound-package backup upload
 * ("xz_audio.php save"): the backup tip is already shown, so the reply is only logged.
 */
public final class SoundBackupCallback implements ResultCallback {
    public final Context context;

    public SoundBackupCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void result(String result) {
        Log.i("Backup", "sound package upload: " + result);
    }
}
