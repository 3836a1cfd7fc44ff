/*
 * Announces clipboard state for CoursesVoicerActivity and logs a matching event. Kind 0 says the
 * clipboard is empty. Any other kind reads out the activity's clipText, formatted into the
 * announce string.
 */
package app.listeners;

import app.dallator.AppHelper;
import app.dallator.StatLogger;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.CoursesVoicerActivity;

public final class CoursesVoicerAnnounceRunnable implements Runnable {
    public final CoursesVoicerActivity activity;
    public final int kind;

    public CoursesVoicerAnnounceRunnable(CoursesVoicerActivity parent, int flag) {
        kind = flag;
        activity = parent;
    }

    @Override
    public final void run() {
        CoursesVoicerActivity activity;
        switch (kind) {
            case 0:
                AppHelper.announceText(this.activity.getString(R.string.clipboard_manager_empty));
                StatLogger.logEvent(1,1,1,2,-1, null, null, null);
                break;
            default:
                activity = this.activity;
                // clipText is read when the runnable runs, not when it is built.
                AppHelper.announceText(activity.getString(R.string.clipboard_manager_announce, activity.clipText));
                StatLogger.logEvent(1,1,1,4,-1,null,null,null);
                break;
        }
    }
}
