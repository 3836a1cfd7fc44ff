package k2;

import com.google.android.gms.tasks.Task;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: waits for a task, at most 4 s. */
public final class y_2 {
    private y_2() {
    }

    public static Object a(Task task) throws Exception {
        return task.await(4000L);
    }
}
