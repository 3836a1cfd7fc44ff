/*
 * Static helpers for the service. Three register a receiver on TalkBackService with the
 * RECEIVER_EXPORTED flag, so broadcasts from other apps can reach it. One returns a WorkQueue's
 * binder, and one makes a notification channel show its full content on the lock screen.
 */
package app.camera;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.IBinder;

import com.mivotro.reader.TalkBackService;

import app.work.WorkQueue;

public abstract class ReceiverUtils {
    public static void registerReceiverFor(TalkBackService service, BroadcastReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerFilteredReceiver(TalkBackService service, BatteryReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void registerServiceReceiver(TalkBackService service, VolumeReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static IBinder binderOf(WorkQueue queue) {
        return queue.getBinder();
    }

    public static void makeChannelPublic(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
