/*
 * Runs bulk commands (boost, hibernate, kill, uninstall, clear or restart, disable, protect) on a
 * list of apps and shows progress in an on-screen terminal view. preExecute collects the apps,
 * writes per-app preferences and sets the header. It then either runs shell commands through
 * RootTools one app at a time in rootCmd, or uses ActivityManager in LongOperation. Shared state
 * lives in static fields (the app list, log text, TextView, layout and ActivityManager), so
 * preExecute must run before either path. When a chain ends, updateMainView adds a prompt, unlocks
 * the tap-to-close layout and refreshes a list.
 */
package com.welvarel.rootmasterpro.process;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvarel.rootmasterpro.MainActivity;
import com.welvarel.rootmasterpro.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class CommandExecutor {
    private static SharedPreferences sp;
    /**
     * The list the command chain walks; rootCmd reads it again for each later step.
     */
    static ArrayList<Appka> completeApps;
    /**
     * Stays true while a command runs, so taps cannot hide the terminal; updateMainView clears it.
     */
    static Boolean ignoreClick = true;
    static ActivityManager am;
    /**
     * Accumulated terminal text; preExecute resets it for each command.
     */
    static String log = "";
    static TextView text;
    static LinearLayout layout;
    static WindowManager.LayoutParams wm;
    /**
     * Suffix added to a package name to form the preference key that marks an app as protected.
     */
    public static String PW = "PW_PROTECTED";

    /**
     * A linear scan by pid. A kill or force-stop counts as failed while the pid is still among the
     * running processes.
     */
    private static boolean exists(List<RunningAppProcessInfo> list, int pid) {
        for (RunningAppProcessInfo app : list) {
            if (app.pid == pid){ return true; }
        }
        return false;
    }

    /**
     * After "pm uninstall -k", a package that is still listed counts as a failure.
     */
    private static boolean instaled(Context context, String PCGName) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : packages) {
            if (app.packageName.equals(PCGName)){ return true; }
        }
        return false;
    }

    /**
     * Runs the command for apps[index]. When that command completes or terminates, it calls itself
     * with index+1, so the commands run strictly one after another. Later steps read completeApps
     * rather than apps.
     */
    public static void rootCmd(final Context context, final String commandPrefix, final String commandSuffix, final ArrayList<Appka> apps, final int index) {
        if (RootTools.isAccessGiven()) {
            // Builds prefix + package + suffix; for boost this gives "echo -17 > /proc/`pidof
            // <package>`/oom_adj".
            String[] commands = {commandPrefix + apps.get(index).getPcgName() + commandSuffix};

            CommandCapture command = new CommandCapture(0, commands) {

                @Override
                public void commandOutput(int id, String line) {
                    Log.e("EVENT", "Output: " + line + "\n");
                }

                @Override
                public void commandTerminated(int id, String reason) {
                    log += "Terminated: " + reason + "\n";
                    text.setText(log);

                    // A terminated command also moves on to the next app, so one failure does not
                    // stop the chain.
                    if (index + 1 < apps.size()) {
                        rootCmd(context, commandPrefix, commandSuffix, completeApps, index+1);
                    } else {
                        // After disable the apps list is refreshed; after any other command the
                        // task list is refreshed.
                        if (commandPrefix.equals("pm disable ")) {
                            updateMainView(context, false);
                        } else {
                            updateMainView(context, true);
                        }
                    }
                }

                @Override
                public void commandCompleted(int id, int exitCode) {
                    // Success is judged by the effect. Force-stop fails if the pid still runs, and
                    // uninstall fails if the package is still installed. Any other command counts
                    // as success once it completes, whatever its exit code.
                    if (commandPrefix.equals("am force-stop ") && exists(am.getRunningAppProcesses(), apps.get(index).getPid())){
                        log += apps.get(index).getAppName() + ", result: failed\n";
                    } else if (commandPrefix.equals("pm uninstall -k ") && instaled(context, apps.get(index).getPcgName())){
                        log += apps.get(index).getAppName() + ", result: failed\n";
                    } else {
                        log += apps.get(index).getAppName() + ", result: success\n";
                    }
                    text.setText(log);

                    if (index + 1 < apps.size()) {
                        rootCmd(context, commandPrefix, commandSuffix, completeApps, index + 1);
                    } else {
                        // Disable and uninstall refresh both lists; the other commands refresh
                        // only the task list.
                        if (!commandPrefix.equals("pm disable ") && !commandPrefix.equals("pm uninstall -k ")) {
                            updateMainView(context, true);
                        } else {
                            updateMainView(context, false);
                            updateMainView(context, true);
                        }
                    }
                }
            };

            // getShell(true) asks for a root shell. On any of these errors the chain stops here
            // and the terminal is unlocked.
            try {
                RootTools.getShell(true).add(command);

            } catch (IOException e) {
                e.printStackTrace();
                updateMainView(context, true);
            } catch (TimeoutException e) {
                e.printStackTrace();
                updateMainView(context, true);
            } catch (RootDeniedException e) {
                e.printStackTrace();
                updateMainView(context, true);
            }

        }
    }
    /**
     * Command codes run from 1 to 7. A null apps list means the selected entries are taken from
     * the list on screen, where MainActivity.isApps chooses the apps list over the user tasks
     * list.
     */
    public static void preExecute(Activity activity, final int command, ArrayList<Appka> apps){
        ((AppCompatActivity) activity).getSupportActionBar().hide();

        // sp, layout and text must be set here, because rootCmd, LongOperation and updateMainView
        // all use them.
        sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        layout = activity.findViewById(R.id.terminalLayout);
        layout.setVisibility(View.VISIBLE);
        // Blocks tap-to-close until the command finishes.
        ignoreClick = true;

        text = activity.findViewById(R.id.terminalText);
        Typeface fontTF = Typeface.createFromAsset(activity.getAssets(), "windows_command_prompt.ttf");
        text.setTypeface(fontTF);

        am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (apps != null){
            completeApps = apps;
        } else {
            completeApps = new ArrayList<Appka>();
            if (MainActivity.isApps) {
                ArrayList<Appka> fAdapter = FragmentApps.listAdapter.getList();

                for (Appka app : fAdapter) {
                    if (app.getSelected()) {
                        completeApps.add(app);
                    }
                }
            } else {
                ArrayList<Appka> fAdapter = FragmentTasksUser.listAdapter.getList();
                for (Appka app : fAdapter) {
                    if (app.getSelected()) {
                        completeApps.add(app);
                    }
                }
            }

        }

        // Boost stores the current time under the key package+pid. Without root, the log lists
        // every app as a success and goes straight to the refresh.
        if (command == 1){
            SharedPreferences.Editor e = sp.edit();
            for (Appka app : completeApps){
                e.putLong(app.getPcgName() + app.getPid(), System.currentTimeMillis());
            }
            // commit writes synchronously, so the values are stored before the command starts.
            e.commit();
            log = "Please wait...\n" + "command: boost\n\n";
			text.setText("Please wait...\n" + "command: boost\n\n");

            if (RootTools.isAccessGiven()){
                rootCmd(activity, "echo -17 > /proc/`pidof ", "`/oom_adj", completeApps, 0);
            } else {
                for (Appka app : completeApps){
                    log += app.getAppName() + ", result: success\n";
                }
                text.setText(log);
                updateMainView(activity, true);
            }
        } else if (command == 2){
            // Hibernate stores 0 under the same package+pid key that boost stamps.
            SharedPreferences.Editor e = sp.edit();
            for (Appka app : completeApps){
                e.putLong(app.getPcgName() + app.getPid(), 0);
            }
            e.commit();
            log = "Please wait...\n" + "command: hibernate\n\n";
			text.setText("Please wait...\n" + "command: hibernate\n\n");

			// With root it force-stops through the shell; otherwise it kills through
			// ActivityManager in the background.
			if (RootTools.isAccessGiven()){
				rootCmd(activity, "am force-stop ", "", completeApps, 0);
            } else {
				new LongOperation(activity, completeApps, false).execute();
            }
        } else if (command == 3){
            SharedPreferences.Editor e = sp.edit();
            for (Appka app : completeApps){
                e.putLong(app.getPcgName() + app.getPid(), 0);
            }
            e.commit();
            log = "Please wait...\n" + "command: kill\n\n";
			text.setText("Please wait...\n" + "command: kill\n\n");
            // Kill always uses ActivityManager, even when root is available.
            new LongOperation(activity, completeApps, false).execute();
        } else if (command == 4){
            log = "Please wait...\n" + "command: uninstall\n\n";
            text.setText("Please wait...\n" + "command: uninstall\n\n");
            // The -k flag of pm uninstall keeps the package's data and cache directories.
            rootCmd(activity, "pm uninstall -k ", "", completeApps, 0);
        } else if (command == 5){
            // Clearing data needs both root and the apps list; otherwise the apps are killed and
            // then relaunched.
            if (RootTools.isAccessGiven() && MainActivity.isApps) {
				log = "Please wait...\n" + "command: clear\n\n";
				text.setText("Please wait...\n" + "command: clear\n\n");
                rootCmd(activity, "pm clear ", "", completeApps, 0);
            } else {
                log = "Please wait...\n" + "command: restart\n\n";
                text.setText("Please wait...\n" + "command: restart\n\n");
                new LongOperation(activity, completeApps, true).execute();
            }
        } else if (command == 6){
            log = "Please wait...\n" + "command: disable\n\n";
            text.setText("Please wait...\n" + "command: disable\n\n");
            rootCmd(activity, "pm disable ", "", completeApps, 0);
        } else if (command == 7){
            // With no stored password, the setup dialog is shown, but the apps are marked
            // protected straight away.
            if (sp.getString("myPassword", "").equals("")) {
                ViewSettings.setupDialog(activity);
            }
            log = "Please wait...\n" + "command: protect\n\n";
            text.setText("Please wait...\n" + "command: protect\n\n");

            SharedPreferences.Editor e = sp.edit();
            for (Appka app : completeApps) {
                log += app.getAppName() + ", result: success\n";
                e.putBoolean(app.getPcgName() + PW, true);
            }
            e.commit();
            text.setText(log);
            // Refreshes both lists so the protected state shows in each.
            updateMainView(activity, false);
            updateMainView(activity, true);
        }
        // Hides the terminal only once ignoreClick is cleared, then shows the interstitial unless
        // "removeads" is set, and restores the action bar.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ignoreClick) {
                    layout.setVisibility(View.GONE);
                    if (MainActivity.mInterstitialAd != null & !sp.getBoolean("removeads", false)){
                        MainActivity.mInterstitialAd.show(activity);
                    }
                    ((AppCompatActivity) activity).getSupportActionBar().show();
                }
            }
        });
    }
    /**
     * apps true refreshes through GetRunningTasks and false through GetRunningApps; either way the
     * terminal becomes dismissable.
     */
    private static void updateMainView(Context context, boolean apps){
        text.setText(log + "\n" + "Touch screen to continue");
        ignoreClick = false;
        if (apps){
            new GetRunningTasks(context).execute("");
        } else {
            new GetRunningApps(context).execute("");
        }
    }

    /**
     * Kills the apps in the background, then judges each one by whether its pid is still running,
     * optionally relaunching the ones that stopped.
     */
    public static class LongOperation extends AsyncTask<String, Void, String> {
        ArrayList<Appka> apps;
        Context context;
        Boolean restart;

        LongOperation(Context context, ArrayList<Appka> apps, Boolean restart) {
            this.context = context;
            this.apps = apps;
            this.restart = restart;
        }

        @Override
        protected String doInBackground(String... params) {
            for (Appka app : apps) {
                // killBackgroundProcesses is called for every app before any result is checked.
                am.killBackgroundProcesses(app.getPcgName());
            }
            // One snapshot, taken after all the kills, is used to check every app.
            List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

            for (Appka app : apps) {
                if (exists(list, app.getPid())) {
                    log += app.getAppName() + ", result: failed\n";
                } else {
                    // app was killed; relaunch it if a restart was requested
                    if (restart) {
                        try {
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity. startActivity then throws, and the app is logged
                            // as failed.
                            Intent LaunchIntent = context.getPackageManager()
                                    .getLaunchIntentForPackage(app.getPcgName());
                            context.startActivity(LaunchIntent);
                            log += app.getAppName() + ", result: success\n";
                        } catch (Exception e2) {
                            log += app.getAppName() + ", result: failed\n";
                        }
                    } else {
                        log += app.getAppName() + ", result: success\n";
                    }
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so updateMainView can update the TextView.
            updateMainView(context, true);
        }
    }
}
