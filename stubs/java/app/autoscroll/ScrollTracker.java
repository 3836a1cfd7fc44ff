// Stand-in for the library auto-scroll helper's timing state (AutoScrollHelper's scroller),
// read by ActionRunnable case 1 (never constructed in the app).
package app.autoscroll;

public class ScrollTracker {
    public long startTime;
    public long endTime;
    public long lastTime;
    public float ratio;
    public float scale = 1.0f;
    public int duration;

    /** Progress 0..1 of the ramp from startTime over duration ms. */
    public float interpolate(long time) {
        // Linear from 0 to 1, while AutoScrollHelper ramps only to 0.5, then down.
        if (duration <= 0 || time <= startTime) {
            return time <= startTime ? 0.0f : 1.0f;
        }
        return Math.min(1.0f, (time - startTime) / (float) duration);
    }
}
