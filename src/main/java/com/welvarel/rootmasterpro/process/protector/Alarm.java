/*
 * Polls the foreground app about every 1.5 s through AlarmManager. When the foreground package
 * changes to one whose package plus CommandExecutor.PW flag is set in "prefs", it shows an
 * Overlay; when it changes to one without, it hides it. SetAlarm arms a broadcast to this same
 * receiver and CancelAlarm removes it, and on API 19+ each onReceive arms the next tick. State
 * between ticks lives in static fields, because each broadcast may go to a new receiver instance.
 */
package com.welvarel.rootmasterpro.process.protector;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.welvarel.rootmasterpro.process.CommandExecutor;

import java.util.List;

public class Alarm extends BroadcastReceiver {

    public static boolean isShown = false;
    private static ActivityManager mActivityManager;
    private static String latestPcg = "";
    private static Overlay overlay;



    public static String getTopPackageName(Context context) {
        mActivityManager = (ActivityManager)  context.getSystemService(Context.ACTIVITY_SERVICE);
        String currPackage = "";


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Package of the top activity of the most recent task.
            currPackage = (mActivityManager.getRunningTasks(1).get(0)).topActivity.getPackageName();
        }
        else
        {
            // take the first foreground process that hosts exactly one package
            List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo info : pids)
                if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.pkgList.length == 1){
                    currPackage = info.pkgList[0];
                    break;
                }
        }

// Empty when no process qualifies.
return currPackage;
    }


    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        // Same target class, request code 0 and flags as SetAlarm, so this matches the
        // PendingIntent that SetAlarm armed.
        PendingIntent recurringCheck = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(recurringCheck);
    }

    public void SetAlarm(Context context)
    {
        AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // from API 19 repeating alarms are inexact, so there each check sets the next one exactly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1500, pi);
        else am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1500, pi);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-armed first so the chain continues every 1.5 s.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) SetAlarm(context);

        String curPcg = getTopPackageName(context);

        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);


        Log.e("EVENT", "curr:"+curPcg+"last:"+latestPcg+"\n");

        // Example: last "a" and now "b" with its flag set shows the overlay. On the first tick
        // latestPcg is still empty, so the tick only records the package.
        if(!getTopPackageName(context).equals(latestPcg) && !latestPcg.equals("")) {

            Log.e("EVENT", "packageChanged:"+curPcg+"\n");
            latestPcg = curPcg;


            if(sp.getBoolean(curPcg+ CommandExecutor.PW, false))
            {
                 overlay = new Overlay(context);
                overlay.showOverlay();
                isShown = true;
            }
            else if(isShown || overlay != null) {
                // A switch to an unflagged package hides an overlay left from an earlier flagged
                // one.
                overlay.hideOverlay();
                isShown = false;
            }

        }
        else {
                latestPcg = curPcg;

        }
    }
}
