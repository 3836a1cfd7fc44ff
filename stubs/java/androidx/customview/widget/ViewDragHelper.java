package androidx.customview.widget;

import android.content.Context;
import android.view.View;
import android.widget.OverScroller;

/**
 * Stand-in for androidx.customview's ViewDragHelper (not served): moves the captured view along a
 * platform OverScroller while settling. States: 0 idle, 1 dragging, 2 settling.
 */
public class ViewDragHelper {
    public final OverScroller scroller;
    public View capturedView;
    public int dragState;

    public ViewDragHelper(Context context) {
        scroller = new OverScroller(context);
    }

    public void setDragState(int state) {
        // No callback hears of the change; the library tells its Callback whenever the state
        // differs.
        dragState = state;
        if (state == 0) {
            capturedView = null;
        }
    }

    /** Moves the view one step; returns true while settling goes on, and goes idle at the end. */
    public boolean continueSettling() {
        if (dragState == 2) {
            boolean keepGoing = scroller.computeScrollOffset();
            int dx = scroller.getCurrX() - capturedView.getLeft();
            int dy = scroller.getCurrY() - capturedView.getTop();
            // The view moves with no callback told; the library also reports each new position to
            // its Callback.
            if (dx != 0) {
                capturedView.offsetLeftAndRight(dx);
            }
            if (dy != 0) {
                capturedView.offsetTopAndBottom(dy);
            }
            if (keepGoing && scroller.getCurrX() == scroller.getFinalX() && scroller.getCurrY() == scroller.getFinalY()) {
                scroller.abortAnimation();
                keepGoing = false;
            }
            if (!keepGoing) {
                setDragState(0);
            }
        }
        return dragState == 2;
    }
}
