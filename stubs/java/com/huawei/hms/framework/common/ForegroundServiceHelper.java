// Stand-in for a Huawei HMS framework helper (not served by any registry): puts a service
// in the foreground for screen capture (media-projection type, API 29+).
package com.huawei.hms.framework.common;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public class ForegroundServiceHelper {
    public static void startForegroundForCapture(Service service, Notification notification) {
        service.startForeground(888, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }
}
