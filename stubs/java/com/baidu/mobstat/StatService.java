package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu Mobile Stats (not served by any registry we reach). The app reports page
 * starts/ends and activity pauses/resumes; this stand-in records nothing.
 */
public final class StatService {
    private StatService() {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
