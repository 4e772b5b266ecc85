/*
 * Builds two lists of installed applications on a background thread and hands them to the UI.
 * getActivePackages turns each installed package into an Appka, giving disabled ones priority 777
 * and ones whose protection preference is set priority 888. doInBackground splits these into
 * installed, system, disabled and protected groups, sorts each with orderByMemory and inserts
 * "my_divider" header rows. onPostExecute then passes the installed and system groups to
 * FragmentApps and the disabled and protected groups to ViewSettings, while the presence of any
 * protected app decides whether ScreenService runs.
 */
package com.welvarel.rootmasterpro.process;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.welvarel.rootmasterpro.process.protector.ScreenService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetRunningApps extends AsyncTask<String, Void, String> {
    /**
     * Static, so each new task replaces the context that every instance uses in doInBackground,
     * getActivePackages and onPostExecute.
     */
    private static Context appContext;
    /**
     * Filled in doInBackground and read in onPostExecute: all ends up with the installed and
     * system groups, settings with the disabled and protected groups.
     */
    private ArrayList<Appka> all, disabled, protect, system, settings;

    public GetRunningApps(Context cx) {
        appContext = cx;
    }

    /**
     * Takes the byte length of the package's public APK and divides by a decimal million, so
     * 2,500,000 bytes gives 2.5. Throws NameNotFoundException for an unknown package.
     */
    public static double getApkSize(Context ctx, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
        File file = new File(appInfo.publicSourceDir);
        return file.length() / 1000000.0;
    }


    @Override
    protected String doInBackground(String... params) {

        all = getActivePackages(appContext);
        settings = new ArrayList<>();
        system = new ArrayList<>();
        disabled = new ArrayList<>();
        protect = new ArrayList<>();

        // Walks backwards so that removing index i never shifts entries still to be visited.
        // Priority is checked before the system flag, so a disabled system app lands in disabled,
        // not system.
        for (int i = all.size(); --i >= 0; ) {
            if (all.get(i).getPriority() == 777) {
                disabled.add(all.get(i));
                all.remove(i);
            } else if (all.get(i).getPriority() == 888) {
                protect.add(all.get(i));
                all.remove(i);
            } else if (all.get(i).getSystem()) {
                system.add(all.get(i));
                all.remove(i);

            }
        }

        // Sorting before the header is added keeps the divider at index 0 and the sorted system
        // apps after the user apps.
        all = orderByMemory(all);

        // A header is an Appka whose name starts with "my_divider"; ListArrayAdapter draws it as
        // an underlined title and ignores clicks on it. An empty group gets no header.
        if (all.size() > 0)
            all.add(0, new Appka("", "my_dividerINSTALLED APPS", 0.0, null, false, 0, 0, 0, false, null));
        if (system.size() > 0)
            all.add(new Appka("", "my_dividerSYSTEM APPS", 0.0, null, false, 0, 0, 0, false, null));
        all.addAll(orderByMemory(system));

        if (disabled.size() > 0)
            settings.add(new Appka("", "my_dividerDISABLED APPS", 0.0, null, false, 0, 0, 0, false, null));

        settings.addAll(orderByMemory(disabled));

        SharedPreferences prefs = appContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // ScreenService runs only while at least one protected app exists, and the matching
        // "app_running" flag is committed synchronously below.
        if (protect.size() > 0) {
            settings.add(new Appka("", "my_dividerPROTECTED APPS", 0.0, null, false, 0, 0, 0, false, null));
            appContext.startService(new Intent(appContext, ScreenService.class));
            editor.putBoolean("app_running", true);
        } else {
            appContext.stopService(new Intent(appContext, ScreenService.class));
            editor.putBoolean("app_running", false);
        }
        editor.commit();

        settings.addAll(orderByMemory(protect));

        return null;
    }


    /**
     * Priority is 777 for a disabled app, 888 for an enabled app whose protection flag is true,
     * otherwise 0. The 777 passed after isSystem fills the slot where GetRunningTasks passes
     * process importance.
     */
    ArrayList<Appka> getActivePackages(Context cx) {
        SharedPreferences prefs = cx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        ArrayList<Appka> activePackages = new ArrayList<>();

        PackageManager pm = cx.getPackageManager();

        final List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (final ApplicationInfo app_x : apps) {

            try {

                Boolean isSystem = (app_x.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                int priority = 0;

                if (app_x.enabled == false) {
                    priority = 777;
                } else {
                    Boolean protect;
                    try {
                        // The key is the package name followed by CommandExecutor.PW;
                        // ListArrayAdapter.showDialog writes false to the same key. A failed read
                        // counts as unprotected.
                        protect = prefs.getBoolean(app_x.packageName + CommandExecutor.PW, false);
                    } catch (Exception ex) {
                        protect = false;
                        ex.printStackTrace();
                    }
                    if (protect) {
                        priority = 888;
                    }
                }
                activePackages.add(
                        new Appka(
                                app_x.packageName, //0
                                pm.getApplicationLabel(app_x).toString(), //1
                                getApkSize(cx, app_x.packageName), //2
                                pm.getApplicationIcon(app_x.packageName), //3
                                isSystem
                                , 777
                                , priority
                                , 777
                                , false
                                , null
                        ));


            } catch (Exception e) {
                // A failure for one package, such as a size, label or icon lookup, drops only that
                // package.
                e.printStackTrace();
            }
        }


        return activePackages;
    }


    @Override
    protected void onPostExecute(String res) {
        FragmentApps.setData(appContext, all);
        ViewSettings.setData(appContext, settings);
        FragmentApps.swipeLayout.setRefreshing(false);
    }

    @Override
    protected void onPreExecute() {
        if (FragmentApps.swipeLayout != null)
            FragmentApps.swipeLayout.setRefreshing(true);
    }

    /**
     * In-place bubble sort, largest getMemory first; ties keep their order because only strictly
     * smaller values are swapped. Example: 3, 9, 5 becomes 9, 5, 3.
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
