// Stand-in for appcompat's action-mode fade-out listener (not served): hides the view at the end.
package androidx.appcompat.app;

import android.view.View;

public class FadeOutListener {
    public final int kind;
    public final Object owner;

    public FadeOutListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void onAnimationEnd(View view) {
        view.setVisibility(View.GONE);
    }
}
