package androidx.recyclerview.widget;

/** Stand-in for androidx.recyclerview's StaggeredGridLayoutManager (not served). */
public class StaggeredGridLayoutManager {
    /**
     * Checks the spans for gaps and fixes them; returns whether it found any. This stand-in lays
     * out no spans, so there are none.
     */
    public boolean B0() {
        return false;
    }
}
