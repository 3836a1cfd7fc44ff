// Stand-in for Huawei HMS framework common (not served by any registry): process facts.
package com.huawei.hms.framework.common;

import android.content.Context;
import android.os.Process;

public class Utils {
    public static boolean is64Bit(Context context) {
        return Process.is64Bit();
    }
}
