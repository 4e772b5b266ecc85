package com.welvarel.rootmasterpro;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Freezes what runs in the background: every process below the foreground and visible ones,
 * other than this app, is killed.
 */
public class Freezer {

    public static void freeze(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    && !info.processName.equals(context.getPackageName())) {
                am.killBackgroundProcesses(info.processName);
            }
        }
    }
}
