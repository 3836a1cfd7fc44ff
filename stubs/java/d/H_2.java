package d;

import android.view.Window;

/** Stand-in for a minified androidx appcompat internal (not served): the toolbar menu callback wrapper; a.b is the window callback. */
public class H_2 {
    public final Holder a;

    public H_2(Window.Callback callback) {
        a = new Holder(callback);
    }

    /** The wrapped window callback. */
    public static class Holder {
        public final Window.Callback b;

        public Holder(Window.Callback callback) {
            b = callback;
        }
    }
}
