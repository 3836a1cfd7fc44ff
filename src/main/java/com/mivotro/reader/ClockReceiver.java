/*
 * On any broadcast, has the running TalkBackService instance schedule its clock alarm again; with
 * no instance the broadcast is ignored.
 */
package com.mivotro.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        TalkBackService service = TalkBackService.instance;
        if (service != null) {
            service.scheduleClockAlarm();
        }
    }
}
