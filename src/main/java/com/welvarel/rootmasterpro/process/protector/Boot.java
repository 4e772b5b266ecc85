/*
 * Starts ScreenService when the "app_running" preference is true and stops it otherwise, so the
 * polling service follows that setting whenever this broadcast arrives.
 */
package com.welvarel.rootmasterpro.process.protector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Boot extends BroadcastReceiver {
    SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if(sp.getBoolean("app_running",false)) {
            context.startService(new Intent(context, ScreenService.class));
        } else {
            context.stopService(new Intent(context, ScreenService.class));
        }
    }
}
