package com.baidu.mobstat;

import android.app.Notification;

/**
 * Stand-in for a minified notification-compat helper bundled under the Baidu package: puts the
 * builder on the notification channel whose id is the given name (SDK 26+).
 */
public final class A_2 {
    private A_2() {
    }

    public static void p(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }
}
