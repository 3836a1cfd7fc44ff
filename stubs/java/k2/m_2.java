package k2;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the crash handling controller. */
public class m_2 {
    public final l2.c_2 e_2 = new l2.c_2();
    public final Reports m = new Reports();
    public final TaskCompletionSource q = new TaskCompletionSource();

    /** Marks that the app started; nothing is stored. */
    public static void a(m_2 controller) {
    }

    /** The cached crash reports; there are none to send. */
    public static class Reports {
        public void y(Object executor, Object settings) {
        }
    }
}
