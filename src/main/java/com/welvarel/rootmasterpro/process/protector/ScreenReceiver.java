package com.welvarel.rootmasterpro.process.protector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells ScreenService whether the screen went off ("screen_state" true), so that it stops or
 * starts the alarm.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        context.startService(new Intent(context, ScreenService.class).putExtra("screen_state", screenOff));
    }
}
