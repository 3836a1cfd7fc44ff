package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.cardview.widget.CardView (not served): a platform FrameLayout whose padding
 * is the content padding plus the room its shadow takes.
 */
public class CardView extends FrameLayout {
    /** The room the shadow takes on each side. */
    public final Rect d = new Rect();
    /** The requested content padding. */
    public final Rect e = new Rect();

    public CardView(Context context) {
        super(context);
    }

    /** Sets the view's padding. */
    public static void a(CardView view, int left, int top, int right, int bottom) {
        // Plain FrameLayout padding here; the library's CardView overrides setPadding to do
        // nothing.
        view.setPadding(left, top, right, bottom);
    }
}
