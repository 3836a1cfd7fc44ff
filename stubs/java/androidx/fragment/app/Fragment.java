package androidx.fragment.app;

import android.view.View;

/** Stand-in for androidx.fragment.app.Fragment (not served): a platform Fragment. */
public class Fragment extends android.app.Fragment {
    /** The fragment's view; throws when it has none yet. */
    public final View E() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
