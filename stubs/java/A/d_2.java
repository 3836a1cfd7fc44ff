package A;

import android.util.Log;

/** Stand-in for the Play services tagged logger (not served): debug lines go to android.util.Log. */
public final class d_2 {
    private final String tag;

    public d_2(String tag) {
        this.tag = tag;
    }

    public void e(String message) {
        Log.d(tag, message);
    }
}
