package l2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for a minified Firebase Crashlytics internal (not served); crash reports are recorded nowhere: the serial worker: its executor, lock and the tail task of its chain. */
public class b_2 {
    public final ExecutorService b = Executors.newSingleThreadExecutor();
    public final Object c = new Object();
    public Task d = Tasks.forResult(null);
}
