package androidx.fragment.app;

import android.view.View;

/** Stand-in for androidx.fragment.app.Fragment (not served): a platform Fragment. */
public class Fragment extends android.app.Fragment {
    /** Its animation info, created on first use. */
    public AnimationInfo mAnimationInfo;

    /** The fragment's view; throws when it has none yet. */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public AnimationInfo ensureAnimationInfo() {
        if (mAnimationInfo == null) {
            mAnimationInfo = new AnimationInfo();
        }
        return mAnimationInfo;
    }

    /** Transition and animation settings of the fragment. */
    public static final class AnimationInfo {
    }
}
