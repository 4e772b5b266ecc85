/*
 * Shows the running user tasks with pull-to-refresh and an optional ad banner, loading them
 * through GetRunningTasks at creation and on each refresh. setData installs a new adapter on the
 * static list view. FragmentMain.stopLoading reads that static adapter, so setData must run before
 * it. startThreadUpdater can refresh each visible row's elapsed time once per second on the UI
 * thread.
 */
package com.welvarel.rootmasterpro.process;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.welvarel.rootmasterpro.BaseActivity;
import com.welvarel.rootmasterpro.GoogleAdWords;
import com.welvarel.rootmasterpro.R;

import java.util.ArrayList;

public class FragmentTasksUser extends Fragment {

    private static ListView listView;
    private View v;

    public static ListArrayAdapter listAdapter;

    public static SwipeRefreshLayout swipeLayout;

    /**
     * Builds a fresh adapter with the false flag, unlike the app list, which passes true, and
     * makes it the static adapter that FragmentMain reads.
     */
    public static void setData(Context context,ArrayList<Appka> appkaList)
    {
        listAdapter = new ListArrayAdapter(context,R.layout.main_item,appkaList,false);
        listView.setAdapter(listAdapter);
    }

    /**
     * A background loop sleeps one second, then posts an update of every row to the UI thread.
     * Interrupting the thread ends the loop through the caught InterruptedException.
     */
    private void startThreadUpdater()
    {
        Thread t = new Thread()
        {
            @Override
            public void run() {
                try {
                    while(!isInterrupted()) {
                        Thread.sleep(1000);

                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                // listAdapter stays null until setData runs, so ticks before the
                                // first load do nothing.
                                if (listAdapter != null) {
                                    for (int i = 0; i < listAdapter.getCount(); i++) {
                                        updateTime(i);
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException ignored) {

                }
            }
        };

        t.start();
    }

    /**
     * getChildAt indexes the rows currently attached to the list, so a position with no attached
     * row gives null and is skipped. The text shows the raw difference from elapsedRealtime; for
     * example, a current value of 50000 minus a start of 20000 shows "30000".
     */
    private void updateTime(int position)
    {
        if (listAdapter.getList().size() == 0)
            return;

        View v = listView.getChildAt(position);

        if (v != null)
        {
            Long time = SystemClock.elapsedRealtime() - listAdapter.getList().get(position).getStartTime();

            TextView text = v.findViewById(R.id.time_text);
            text.setText(time + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment, null);

        adContainer = v.findViewById(R.id.adContainer);

        listView = v.findViewById(R.id.list);


        // The same tiny selectable footer as the app list, adding a small empty row after the last
        // task.
        TextView textView = new TextView(getActivity());
        textView.setLines(1);
        textView.setTextSize(5.0f);
        listView.addFooterView(textView, null, true);

        swipeLayout = v
                .findViewById(R.id.swipe_container);

        int[] progressColors = new int[4];
        progressColors[0] = getResources().getColor(R.color.best_blue);
        progressColors[1] = getResources().getColor(R.color.green_light);
        progressColors[2] = getResources().getColor(R.color.best_blue);
        progressColors[3] = getResources().getColor(R.color.red);
        swipeLayout.setColorSchemeColors(progressColors[0], progressColors[1],
                progressColors[2], progressColors[3]);
        // Refresh shows the spinner and runs a new GetRunningTasks load, the same load done at
        // creation.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(true);
                new GetRunningTasks(getActivity()).execute("");
            }
        });

        new GetRunningTasks(getActivity()).execute("");

        // The banner is added unless "removeads" in "prefs" is true; a missing key counts as
        // false.
        sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (!sp.getBoolean("removeads", false)) addAdBanner();

        return v;
    }

    private LinearLayout adContainer;
    private AdView adView;

    private SharedPreferences sp;

    /**
     * Needs a BaseActivity host for the banner size. The view joins adContainer before the
     * listener is set and the ad is requested, and the listener only logs.
     */
    private void addAdBanner(){

        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        AdSize adSize = ((BaseActivity)getActivity()).getAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("ad","onError " + adError.getMessage() + " " + adError.getCause() );
            }

            @Override
            public void onAdLoaded() {
                Log.e("ad","onAdLoaded");
                super.onAdLoaded();
            }
        });
        adView.loadAd(GoogleAdWords.getInstance().getAdRequest());

    }
}
