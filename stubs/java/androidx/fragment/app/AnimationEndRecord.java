package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.fragment's end-of-animation record (not served): the
 * container, the animated view and the effect to complete.
 */
public final class AnimationEndRecord {
    public final ViewGroup container;
    public final View view;
    public final Effect effect;

    public AnimationEndRecord(ViewGroup container, View view, Effect effect) {
        this.container = container;
        this.view = view;
        this.effect = effect;
    }

    /** A special effect of a fragment transition; complete() marks it so. */
    public interface Effect {
        void complete();
    }
}
