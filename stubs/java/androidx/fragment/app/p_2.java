package androidx.fragment.app;

/**
 * Stand-in for a fragment of androidx.fragment under a minified name (not served): a Fragment
 * with its animation info, created on first use.
 */
public class p_2 extends Fragment {
    public AnimationInfo I;

    public AnimationInfo f() {
        if (I == null) {
            I = new AnimationInfo();
        }
        return I;
    }

    /** Transition and animation settings of the fragment. */
    public static final class AnimationInfo {
    }
}
