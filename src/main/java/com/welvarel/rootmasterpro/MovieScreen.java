/*
 * Plays a console-style animation while applying the selected mode. onCreate resolves the mode
 * index, picks the title strings and a tag in the static executed, and builds three Movie stages
 * from CPU info, memory info and running services. fillConsole prints two lines per posted step,
 * then executeBooster shows the stage's action text and after 3 s moves to the next stage. After
 * the third stage it enables the button. The first fillConsole call also schedules realExecution,
 * which applies governor, heap and freezer settings for the tag. The button stores the active
 * mode, then either offers a root reboot or finishes, possibly showing an interstitial.
 */
package com.welvarel.rootmasterpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.stericson.RootTools.RootTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import me.drakeet.materialdialog.MaterialDialog;

public class MovieScreen extends Activity {

    /**
     * Always holds exactly three stages, and executeBooster relies on indices 0 to 2.
     */
    ArrayList<Movie> movies;

    TextView title;
    ArrayAdapter<String> listAdapter;
    Button button;
    SharedPreferences sp;
    /**
     * Set in onCreate and read by realExecution 300 ms later. Being static, it keeps the last
     * mode's tag across instances.
     */
    private static String executed = "";
    /**
     * Stays false until the third stage finishes, so the button ignores taps during the animation.
     */
    private boolean clickableBtn;
    MaterialDialog mMaterialDialog = null;

    private InterstitialAd mInterstitialAd;

    private void executeBooster(final Movie movie, final int i) {
        title.setText(movie.action);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (i < 2) fillConsole(movies.get(i + 1), 0, i + 1, null);

                else {
                    clickableBtn = true;
                    title.setText(getResources().getString(R.string.success));
                }

            }
        }, 3000);// 3 second delay
    }

    /**
     * Runs cat on /proc/cpuinfo through CMDExecuteCPU and returns its output. On IOException the
     * trace is printed and null is returned.
     */
    private static String fetch_cpu_info()
    {
        String cpu_info = null;
        CMDExecuteCPU cmd = new CMDExecuteCPU();
        try
        {
            String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
            cpu_info = cmd.run(args, "/system/bin/");
            Log.i("result", "result=" + cpu_info);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return cpu_info;
    }

    private void fillConsole(final Movie movie, final int startIndex, final int i, final Context context) {

        title.setText(movie.title);

        // Only the first call from onCreate has i 0 and a context, so the settings are applied
        // once per screen.
        if (i == 0 && context != null) realExecution(context);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startIndex+2 < movie.array.length) {
                    if( startIndex < 50) {
                        listAdapter.add(movie.array[startIndex]);
                        listAdapter.add(movie.array[startIndex + 1]);
                        fillConsole(movie, startIndex + 2, i, null);
                    }
                    else executeBooster(movie, i);
                } else executeBooster(movie, i);
            }
        }, 1);
    }

    /**
     * availMem is in bytes: shifting by 10 gives KiB and by 20 gives MiB. For 3,221,225,472 bytes
     * that is 3145728k and 3072M. The /proc/meminfo output is appended after a blank line. If
     * reading fails, string concatenation appends the text "null".
     */
    private static String getMemoryInfo(Context ctx)
    {
        String     memory_info   = null;
        StringBuffer memInfo = new StringBuffer();

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        memInfo.append("\nTotal Available Memory :" + (mi.availMem >> 10) + "k");
        memInfo.append("\nTotal Available Memory :" + (mi.availMem >> 20) + "M");
        memInfo.append("\nIn low memory situation:" + mi.lowMemory);

        CMDExecuteRAM cmd= new CMDExecuteRAM();
        try
        {
            String[] args = {"/system/bin/cat", "/proc/meminfo" };
            memory_info = cmd.run(args, "/system/bin/");
        }
        catch (IOException ex)
        {
            memory_info = null;
            Log.i("fetch_process_info", "ex=" + ex.toString());
        }
        return memInfo.toString() +"\n\n"+  memory_info ;
    }

    /**
     * Collects service class names, one per line, so the caller's split gives one console line
     * each. The check comes before the append, so at most 51 names are kept.
     */
    private String getRunningServices() {
        String serviceName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int i = 0;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (i > 50) break;
            serviceName = serviceName + "" + service.service.getClassName() + "\n";
            i++;
        }

        return serviceName;
    }

    /**
     * Opens the left drawer through MainActivity's static drawer layout.
     */
    private Runnable openDrawerRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        };
    }

    /**
     * After 300 ms, applies the governor and heap settings for the tag. The three "big" modes also
     * run Freezer.freeze. Any other tag restores stock governor and heap without freezing.
     */
    private void realExecution(final Context context) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (executed.equals("bigspeed")) {
                    GovernorApply.speed(context);
                    HeapSizeApply.setHeap(context, "bigspeed");
                    Freezer.freeze(context);
                } else if (executed.equals("bigbattery")) {
                    GovernorApply.battery(context);
                    HeapSizeApply.setHeap(context, "bigbattery");
                    Freezer.freeze(context);
                } else if (executed.equals("bigstability")) {
                    GovernorApply.stability(context);
                    HeapSizeApply.setHeap(context, "stock");
                    Freezer.freeze(context);
                } else {
                    GovernorApply.stock(context);
                    HeapSizeApply.setHeap(context, "stock");
                }
            }
        }, 300);
    }

    /**
     * Asks before rebooting. "Yes" runs su -c reboot and waits for it, and any exception is
     * ignored. "No" opens the drawer when the main activity exists, refreshes the widget and
     * finishes.
     */
    private void reboot(Context mContext) {
        mMaterialDialog = new MaterialDialog(mContext)
                .setTitle(mContext.getResources().getString(R.string.r_title))
                .setMessage(mContext.getResources().getString(R.string.r_text))
                .setPositiveButton(
                        mContext.getResources().getString(R.string.r_yes_dia),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"}).waitFor();
                                } catch (Exception e) {
                                }
                                mMaterialDialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(
                        mContext.getResources().getString(R.string.r_no_dia),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                //let's open sidebar
                                if (MainActivity.MainContext != null)
                                    new Handler().postDelayed(openDrawerRunnable(), 500);
                                // update widget
                                updateWidget(MovieScreen.this);

                                finish();
                            }
                        }
                );
        mMaterialDialog.show();
    }

    /**
     * Sends APPWIDGET_UPDATE to Widget, carrying the ids of all its placed instances, so each one
     * is refreshed with the new mode.
     */
    public static void updateWidget(Activity mActivity) {
        Intent intent = new Intent(mActivity, Widget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(mActivity.getApplication())
                .getAppWidgetIds(new ComponentName(mActivity.getApplication(), Widget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Left empty so the back button cannot leave the screen during the animation.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a string so onCreate's parseInt path restores the same mode after the activity
        // is recreated.
        outState.putSerializable("mode", String.valueOf(MainActivity.pos));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init
        setContentView(R.layout.movie_screen);
        sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MovieScreenCustomListView listView = findViewById(R.id.lv);
        listAdapter = new MovieScreenAdapter(this, R.layout.movie_screen_list_item, new ArrayList<>());
        button = findViewById(R.id.button);
        clickableBtn = false;
        title = findViewById(R.id.title);
        //Set Typeface
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "windows_command_prompt.ttf");
        title.setTypeface(myTypeface);

        listView.setAdapter(listAdapter);
        // The custom list view also swallows move events, so the console can be neither tapped nor
        // scrolled.
        listView.setClickable(false);

        int pos = MainActivity.pos;

        // Loading starts now so an interstitial may be ready by the time the button is tapped.
        requestNewInterstitial();

        //getting mode
        String mode;
        // A fresh start reads the "mode" extra, and a recreation reads the saved value.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mode = null;
            } else {
                mode = extras.getString("mode");
            }
        } else {
            mode = (String) savedInstanceState.getSerializable("mode");
        }
        // If mode is null or not a number, parseInt throws NumberFormatException and
        // MainActivity.pos is kept. For "7", both modeIndex and MainActivity.pos become 7.
        int modeIndex = pos;
        try {
            modeIndex = Integer.parseInt(mode);
            MainActivity.pos = modeIndex;
        } catch (NumberFormatException e) {
        }

        String[] movieTitles;
        // 3 and 7 map to speed, 4 and 8 to battery, and 9 to stability. Any other index uses the
        // stability texts but the "stock" tag.
        if (modeIndex == 3 || modeIndex == 7) {
            movieTitles = getResources().getStringArray(R.array.speed_movie);
            executed = "bigspeed";
        }
        else if (modeIndex == 4 || modeIndex == 8) {
            movieTitles = getResources().getStringArray(R.array.battery_movie);
            executed = "bigbattery";
        }
        else if (modeIndex == 9) {
            movieTitles = getResources().getStringArray(R.array.stability_movie);
            executed = "bigstability";
        } else {
            movieTitles = getResources().getStringArray(R.array.stability_movie);
            executed = "stock";
        }
        //add stuff to movies

        movies = new ArrayList<Movie>();
        // Each stage takes a pair of strings: even entries are titles and odd entries are action
        // texts, so the chosen array needs at least six entries.
        movies.add(new Movie(fetch_cpu_info().split("[\n]"), movieTitles[0], movieTitles[1]));
        movies.add(new Movie(getMemoryInfo(MovieScreen.this).split("[\n]"), movieTitles[2], movieTitles[3]));
        movies.add(new Movie(getRunningServices().split("[\n]"), movieTitles[4], movieTitles[5]));
        //clear list
        listAdapter.clear();
        fillConsole(movies.get(0), 0, 0, MovieScreen.this);
        //set onclick reboot
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!clickableBtn) return;
                // commit writes synchronously, so the active mode is saved before any reboot is
                // triggered.
                MainActivity.active = MainActivity.pos;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("active", MainActivity.pos);
                editor.commit();

                // reboot when root access and busybox are available
                if (RootTools.isAccessGiven() && RootTools.isBusyboxAvailable()) {
                    reboot(MovieScreen.this);
                    return;
                }
                // otherwise
                else {
                    //let's open sidebar
                    if (MainActivity.MainContext != null)
                        new Handler().postDelayed(openDrawerRunnable(), 500);
                }
                // update widget
                updateWidget(MovieScreen.this);

                // The interstitial is skipped when any purchase flag (bigspeed, bigbattery,
                // bigstability or removeads) is set.
                if (!(sp.getBoolean("bigspeed", false) || sp.getBoolean("bigbattery", false) || sp.getBoolean("bigstability", false) || sp.getBoolean("removeads", false)))
                    showInterAd();

                finish();
            }
        });
    }

    /**
     * Keeps a loaded ad in mInterstitialAd. The field is cleared on load failure, show failure and
     * dismissal, so each ad is shown at most once.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.ad_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                mInterstitialAd = null;
                                Log.e("InterstitialAd-Activity", "Failed to load " + adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                Log.d("InterstitialAd-Activity", "on ad show");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                mInterstitialAd = null;
                                Log.d("InterstitialAd-Activity", "on ad close");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * If no ad is loaded, this requests one instead of showing anything now.
     */
    public void showInterAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            requestNewInterstitial();
        }
    }
}
