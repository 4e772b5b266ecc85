/*
 * Ties the Alarm polling to the screen. onCreate makes one Alarm and registers ScreenReceiver for
 * screen-on and screen-off broadcasts, and each start command arms or cancels the alarm according
 * to its "screen_state" extra. onDestroy cancels the alarm and unregisters the receiver.
 */
package com.welvarel.rootmasterpro.process.protector;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class ScreenService extends Service {

    private Alarm alarm = null;
    private BroadcastReceiver mReceiver = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarm = new Alarm();
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

    }

    @Override
    public void onDestroy() {
        alarm.CancelAlarm(this);

        if( mReceiver != null )
            unregisterReceiver(mReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        boolean screenOff = false;
        // A null intent throws here and is ignored, which leaves screenOff false, so that start
        // arms the alarm.
        try{
            screenOff = intent.getBooleanExtra("screen_state", false);
        }catch (Exception e) { }

        if (screenOff){
            Log.e("EVENT", "screen OFF, canceling\n");
            alarm.CancelAlarm(this);
        }
        else {
            Log.e("EVENT", "screen ON, starting\n");
            alarm.SetAlarm(this);
        }


        // After being killed, the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }


}
