// Stand-in for the library list auto-scroll helper (AutoScrollHelper) driven by ActionRunnable
// case 1 (never constructed in the app); only the members it uses.
package app.autoscroll;

import android.widget.ListView;

import app.scrollable.ScrollHost;

public class ScrollController {
    public ScrollHost host;
    public ScrollTracker tracker = new ScrollTracker();
    public boolean running;
    public boolean needsStart;
    public boolean needsCancel;
    public ListView listView;

    /**
     * Checks both directions, while AutoScrollHelper checks only the direction it scrolls in.
     */
    public boolean canScroll() {
        return listView != null && (listView.canScrollList(1) || listView.canScrollList(-1));
    }
}
