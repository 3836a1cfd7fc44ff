package com.baidu.mobstat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for a notification-compat helper bundled under the Baidu package (SDK 26+):
 * makes sure a notification channel whose id is the given name exists, and puts the builder on it.
 */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {
    }

    public static void setChannel(Notification.Builder builder, String channelId) {
        Context context = currentApplication();
        if (context != null) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(
                        new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
            }
        }
        builder.setChannelId(channelId);
    }

    /** The running application; the builder does not expose its context. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
