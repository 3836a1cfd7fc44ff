// Stand-in for Huawei HMS framework common (not served by any registry): logging through android.util.Log.
package com.huawei.hms.framework.common;

import android.util.Log;

public class Logger {
    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
