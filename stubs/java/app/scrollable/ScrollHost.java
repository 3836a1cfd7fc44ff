// Stand-in for the library scrolling view (an appcompat/NestedScrollView internal) that
// ActionRunnable's default case refreshes; only the members it uses.
package app.scrollable;

import android.content.Context;
import android.view.View;

public class ScrollHost extends View {
    public Object cachedState;

    public ScrollHost(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
