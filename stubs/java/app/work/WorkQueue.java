// Stand-in for a library work-queue binder holder (only ReceiverUtils.binderOf, which nothing
// calls, reads it).
package app.work;

import android.os.Binder;
import android.os.IBinder;

public class WorkQueue {
    private final Binder binder = new Binder();

    public IBinder getBinder() {
        return binder;
    }
}
