package s1;

import android.util.Log;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement logger, one channel per level; lines go to android.util.Log. */
public class MeasurementLogger {
    public final Channel g = new Channel(Log.ERROR);
    public final Channel j = new Channel(Log.WARN);
    public final Channel m = new Channel(Log.INFO);
    public final Channel n = new Channel(Log.DEBUG);
    public final Channel o = new Channel(Log.VERBOSE);

    /** A value safe to log. */
    public static String q(String s) {
        return s;
    }

    /** One log level. */
    public static class Channel {
        private final int level;

        public Channel(int level) {
            this.level = level;
        }

        public void a(String message) {
            Log.println(level, "FA", message);
        }

        public void b(Object value, String message) {
            Log.println(level, "FA", message + ": " + value);
        }

        public void c(Object a, Object b, String message) {
            Log.println(level, "FA", message + ": " + a + ", " + b);
        }

        public void d(String message, Object a, Object b, Object c) {
            Log.println(level, "FA", message + ": " + a + ", " + b + ", " + c);
        }
    }
}
