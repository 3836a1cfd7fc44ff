/*
 * Runs on behalf of a CallbackDispatcher whose target must be a ReaderActivity, and moves the
 * reader to its next line. Both modes do the same thing, so mode does not change the result.
 */
package app.dialogs;

import app.camera.CallbackDispatcher;
import com.mivotro.reader.editmode.ReaderActivity;

public final class ReaderRunnable implements Runnable {
    public final int mode;
    public final CallbackDispatcher owner;

    public ReaderRunnable(CallbackDispatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int flag = mode;
        CallbackDispatcher dispatcher = owner;

        if (flag != 0) {
            ReaderActivity activity = (ReaderActivity) dispatcher.target;
            activity.nextLine();
        } else {
            ReaderActivity activity = (ReaderActivity) dispatcher.target;
            activity.nextLine();
        }
    }
}
