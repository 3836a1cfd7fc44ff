package k2;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: closes quietly, logging a failure. */
public final class g_2 {
    private g_2() {
    }

    public static void b(Closeable c, String message) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", message, e);
        }
    }
}
