package com.mivotro.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClockReceiver extends BroadcastReceiver {

    static {
        new SimpleDateFormat("HH点mm分", Locale.getDefault());
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Does nothing when the service is not running; rescheduling is left to the service.
        TalkBackService service = TalkBackService.instance;
        if (service != null) {
            service.scheduleClockAlarm();
        }
    }
}
