// Stand-in for appcompat's AppCompatCallback (not served).
package androidx.appcompat.app;

import androidx.appcompat.view.ActionMode;


/**
 * Only onSupportActionModeFinished is declared; appcompat's interface also has
 * onSupportActionModeStarted and onWindowStartingSupportActionMode.
 */
public interface AppCompatCallback {
    void onSupportActionModeFinished(ActionMode mode);
}
