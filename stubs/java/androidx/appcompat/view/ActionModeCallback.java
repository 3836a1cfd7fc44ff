// Stand-in for appcompat's ActionMode.Callback (not served).
package androidx.appcompat.view;

import android.view.Menu;
import android.view.MenuItem;

public interface ActionModeCallback {
    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    boolean onCreateActionMode(ActionMode mode, Menu menu);

    boolean onPrepareActionMode(ActionMode mode, Menu menu);

    void onDestroyActionMode(ActionMode mode);
}
