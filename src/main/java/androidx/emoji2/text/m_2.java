package androidx.emoji2.text;

import android.content.Context;
import android.util.Log;

import app.dallator.ResultCallback;

/**
 * The app's own callback (kept under this name) for the sound-package backup upload
 * ("xz_audio.php save"): the backup tip is already shown, so the reply is only logged.
 */
public final class m_2 implements ResultCallback {
    public final Context context;

    public m_2(Context context) {
        this.context = context;
    }

    @Override
    public final void result(String result) {
        Log.i("Backup", "sound package upload: " + result);
    }
}
