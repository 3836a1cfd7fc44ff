package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.fragment's end-of-animation record (minified name, not served): the
 * container, the animated view and the effect to complete.
 */
public final class e {
    public final ViewGroup b;
    public final View c;
    public final Effect d;

    public e(ViewGroup container, View view, Effect effect) {
        b = container;
        c = view;
        d = effect;
    }

    /** A special effect of a fragment transition; d() marks it complete. */
    public interface Effect {
        void d();
    }
}
