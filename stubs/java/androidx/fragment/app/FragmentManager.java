package androidx.fragment.app;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Stand-in for androidx.fragment.app.FragmentManager (not served): its fragments by id, and the
 * queue of requests launched for a result.
 */
public class FragmentManager {
    public final ArrayDeque<LaunchedFragmentInfo> C = new ArrayDeque<LaunchedFragmentInfo>();
    public final Store c = new Store();

    public static boolean isLoggingEnabled(int level) {
        return Log.isLoggable("FragmentManager", level);
    }

    /** The active fragments, by their internal id. */
    public static final class Store {
        public final HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();

        public Fragment k(String who) {
            return fragments.get(who);
        }
    }
}
