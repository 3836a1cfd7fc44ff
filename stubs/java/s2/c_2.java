package s2;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;
import org.json.JSONObject;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the settings controller. */
public class c_2 {
    /** The context. */
    public Object a;
    /** The installation ids (e). */
    public Object b;
    /** The settings parser (q0.u_2). */
    public Object c;
    /** The settings cache (q0.u_2). */
    public Object e_2;
    /** The current settings (AtomicReference). */
    public Object h;
    /** The pending settings task source (AtomicReference of TaskCompletionSource). */
    public Object i;

    public static void c(String message, JSONObject json) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", message + json);
        }
    }
}
