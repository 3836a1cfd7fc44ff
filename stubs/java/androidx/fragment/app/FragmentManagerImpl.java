package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Stand-in for androidx.fragment.app.FragmentManagerImpl (not served): a
 * FragmentManager with its queue of pending actions.
 */
public class FragmentManagerImpl extends FragmentManager {
    public final ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();

    /** Runs the pending actions; returns whether there were any. */
    public boolean execPendingActions(boolean allowStateLoss) {
        if (pendingActions.isEmpty()) {
            return false;
        }
        // Ignores allowStateLoss and runs one snapshot; the library repeats until the queue stays
        // empty.
        ArrayList<Runnable> actions = new ArrayList<Runnable>(pendingActions);
        pendingActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
        return true;
    }
}
