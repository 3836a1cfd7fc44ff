// Stand-in for appcompat's AppCompatCallback (not served).
package appcompat;

import actionmode.ActionMode;

public interface AppCompatHost {
    void onSupportActionModeFinished(ActionMode mode);
}
