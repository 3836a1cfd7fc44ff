package app.dallator;

import android.content.BroadcastReceiver;

/**
 * Receives the broadcast from the alarm PendingIntent built in scheduleAlarm.
 */
public abstract class CountDownReceiver extends BroadcastReceiver {
}
