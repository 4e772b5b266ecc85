/*
 * Lists the running app processes on a background thread, grouped and sorted for
 * FragmentTasksUser. getActivePackages turns each process reported by ActivityManager into an
 * Appka with its memory in MB, importance, thread priority, pid and a boosted flag. doInBackground
 * splits these by importance into background, service and all-other groups, sorts each with
 * orderByMemory and rebuilds all with "my_divider" header rows. onPreExecute and onPostExecute
 * start and stop the refresh spinner and FragmentMain's loading state around that work.
 */
package com.welvarel.rootmasterpro.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetRunningTasks extends AsyncTask<String, Void, String> {
    private ArrayList<Appka> all;
    /**
     * Static, so each new task replaces the manager and context used by every instance, including
     * getMem.
     */
    private static ActivityManager mActivityManager;
    private static Context appContext;
    private PackageManager pm;

    public GetRunningTasks(Context ctx) {
        mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        pm = ctx.getPackageManager();
        appContext = ctx;
    }

    /**
     * Requests memory info for a single pid and converts its total PSS, which Android reports in
     * kilobytes, to megabytes: 51,200 kB gives 50.0.
     */
    private double getMem(int pid) {
        int pids[] = {pid};
        return mActivityManager.getProcessMemoryInfo(pids)[0].getTotalPss() / 1024.0;
    }


    @Override
    protected String doInBackground(String... params) {

        all = getActivePackages(appContext);

        ArrayList<Appka> bg = new ArrayList<>();
        ArrayList<Appka> svc = new ArrayList<>();
        ArrayList<Appka> fg = new ArrayList<>();



        // Every entry is moved out and removed, so all is empty after the loop and is refilled
        // below in the order background, services, then everything else, which covers foreground,
        // visible and any other importance.
        for (int i = all.size(); --i >= 0; ) {
            if (all.get(i).getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                bg.add(all.get(i));
            } else if (all.get(i).getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                svc.add(all.get(i));
            } else {
                fg.add(all.get(i));
            }
            all.remove(i);

        }


        if (bg.size() > 0)
            all.add(new Appka("","my_dividerIN BACKGROUND",0.0,null,false,0,0,0,false,null));
        all.addAll(orderByMemory(bg));

        if (svc.size() > 0)
            all.add(new Appka("","my_dividerSERVICES",0.0,null,false,0,0,0,false,null));

        all.addAll(orderByMemory(svc));

        if (fg.size() > 0)
            all.add(new Appka("","my_dividerIN FOREGROUND",0.0,null,false,0,0,0,false,null));
        all.addAll(orderByMemory(fg));

        return null;
    }

    ArrayList<Appka> getActivePackages(Context cx) {
        SharedPreferences prefs = cx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        ArrayList<Appka> activePackages = new ArrayList<>();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : appProcesses) {

            ApplicationInfo ai = null;
            Boolean isSystem = false;
            try {
                // The process name is used as the package name here; if it is not a known package,
                // isSystem stays false.
                ai = pm.getApplicationInfo(app.processName, 0);
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) isSystem = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("HLAVNI", "notFOUND" + app.processName + "\n");
            }
            try {
                Boolean isBoosted = false;
                // Boost times are stored under the process name with the pid appended, tying the
                // mark to that process instance; 0 means no record.
                long res = prefs.getLong(app.processName + app.pid, 0);
                if (res != 0) {
                    try{
                        // Integer division truncates to whole hours, so a mark 23 h 59 min old
                        // still counts as boosted and one exactly 24 h old does not. Example: a
                        // 5-hour-old mark gives 18,000,000 / 3,600,000 = 5.
                        if (((System.currentTimeMillis() - res)) / (3600 * 1000) < 24) {
                            isBoosted = true;
                        }
                    } catch (Exception e){

                    }

                }
                // An exception while building the entry, such as a label, icon or memory lookup,
                // skips this process without logging. The pid is also the id of the process's main
                // thread, whose priority is read.
                activePackages.add(new Appka(app.processName // 0
                        , pm.getApplicationLabel(ai).toString() // 1
                        , getMem(app.pid)//2
                        , pm.getApplicationIcon(app.processName)//3
                        , isSystem//4
                        , app.importance//5
                        , android.os.Process.getThreadPriority(app.pid)//6
                        , app.pid//7
                        , isBoosted
                        , null
                ));
            } catch (Exception ex) {
            }
        }

        return activePackages;
    }


    @Override
    protected void onPostExecute(String res) {
        Log.i("HLAVNI", "onPostExecute " + res);
        FragmentTasksUser.setData(appContext, all);
        FragmentTasksUser.swipeLayout.setRefreshing(false);
        FragmentMain.stopLoading(appContext);

    }

    @Override
    protected void onPreExecute() {
        Log.i("HLAVNI", "onPreExecute ");
        if (FragmentTasksUser.swipeLayout != null)
            FragmentTasksUser.swipeLayout.setRefreshing(true);
        FragmentMain.startLoading();
    }

    /**
     * Same in-place bubble sort as in GetRunningApps: largest getMemory first, ties kept in order.
     */
    ArrayList<Appka> orderByMemory(ArrayList<Appka> list) {
        int n = list.size();
        Appka temp;
        for (int i = 0; i < n - 1; i++) {
            for (int j = 0; j < n - i - 1; j++) {
                if (list.get(j).getMemory() < list.get(j + 1).getMemory()) {
                    temp = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }
        return list;

    }


}
