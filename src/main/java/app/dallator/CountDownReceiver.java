package app.dallator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast from the alarm PendingIntent built in scheduleAlarm: runs the countdown
 * alerts that are due and sets the alarm for the next one.
 */
public class CountDownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CountDownTask task = CountDownTask.instance;
        if (task != null) {
            task.run();
            task.scheduleAlarm();
        }
    }
}
