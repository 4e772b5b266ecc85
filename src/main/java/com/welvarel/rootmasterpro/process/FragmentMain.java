/*
 * Drives the main dashboard. Three mode buttons pick boost, hibernate or kill, the center text and
 * three progress wheels reflect that mode and the current user tasks, and the main button runs the
 * chosen action on those tasks through CommandExecutor. Nearly all state and views are static, so
 * the static methods act on the views from the latest onCreateView, and every instance shares
 * them. A load cycle calls startLoading, which blocks the mode buttons, then stopLoading, which
 * copies the task list from FragmentTasksUser's adapter, sums its memory and applies boost mode. A
 * settings panel slides in and out over the dashboard.
 */
package com.welvarel.rootmasterpro.process;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.welvarel.rootmasterpro.BaseActivity;
import com.welvarel.rootmasterpro.GoogleAdWords;
import com.welvarel.rootmasterpro.MainActivity;
import com.welvarel.rootmasterpro.R;

import java.util.ArrayList;

public class FragmentMain extends Fragment {

    public static ProgressWheel wheel1;
    public static ProgressWheel wheel2;
    public static ProgressWheel wheel3;
    public static Button btnBoost;
    public static Button btnKill;
    public static Button btnHiber;
    public static Button mainButton;
    public static Button settingsButton;

    /**
     * Set false by startLoading and true by stopLoading; while it is false the mode buttons do
     * nothing and the main button shows a loading toast.
     */
    public static Boolean isLoaded = false;

    /**
     * The selected action is 1 for boost, 2 for hibernate or 3 for kill, matching the button
     * handlers, and it is passed unchanged to CommandExecutor.preExecute.
     */
    private static int mode = 1;
    /**
     * The number of tasks in userTasks as taken in stopLoading; it decides singular wording and
     * how many icon slots show.
     */
    static int selectedAmount = 0;

    static String mainString;

    static ImageButton button1;
    static ImageButton button2;
    static ImageButton button3;
    static ImageButton button4;

    static ArrayList<Appka> userTasks;

    static TextView text1title;
    static TextView text2title;
    static TextView text3title;

    static TextView text1;
    static TextView text2;
    static TextView text3;

    static TextView selectText;

    static TextView cText1;
    static TextView cText2;
    static TextView cText3;
    static TextView cText4;

    static TextView prgText3;

    static TextView mainText;

    static LinearLayout infoLayout;
    static LinearLayout controlLayout;
    static LinearLayout confirmLayout;
    static LinearLayout moreLay;

    static ImageButton settingsBack;
    static LinearLayout settingsLayout;

    static LinearLayout texts;

    static RelativeLayout prgLay1;
    static RelativeLayout prgLay2;
    static RelativeLayout prgLay3;

    static ImageView prgImg1;
    static ImageView prgImg2;
    static ImageView prgImg3;

    private View v;

    /**
     * Tints the three wheels and the three section titles with the mode color, then restarts the
     * wheels with progress set to 10.
     */
    private static void changeColors(int color)
    {
        wheel1.setBarColor(color);
        wheel2.setBarColor(color);
        wheel3.setBarColor(color);

        text1title.setTextColor(color);
        text2title.setTextColor(color);
        text3title.setTextColor(color);

        spinWheels(true);
    }

    /**
     * Builds the whole mode view from selectedAmount and mainString, so both must be set before
     * the call. With 3 tasks and "120 MB" in boost mode, the center text reads "Boost\n All 3 user
     * tasks, 120 MB"; with 1 task it reads "Boost\n 1 user task, 120 MB".
     */
    private static void changeInfoText(String mode,Context context)
    {
        int color = 0;

        String tasks = " user tasks, ";String proc = "";

        if (selectedAmount == 1)
        {
            tasks = " user task, "; proc = " ";
        }
        else
        {
            tasks = " user tasks, ";
            proc = " All ";
        }

        String[] text = null;

        mainButton.setText("CONFIRM");

        // All three mode buttons go back to white first, so only the chosen one is highlighted
        // below.
        btnBoost.setTextColor(context.getResources().getColor(R.color.white));
        btnKill.setTextColor(context.getResources().getColor(R.color.white));
        btnHiber.setTextColor(context.getResources().getColor(R.color.white));

        if (mode.equals("boost")) {
            color = context.getResources().getColor(R.color.best_blue);
            changeColors(color);
            text = context.getResources().getStringArray(R.array.boost);
            mainText.setText("Boost\n" + proc + selectedAmount + tasks + mainString);
            btnBoost.setTextColor(context.getResources().getColor(R.color.light_blue));
            mainButton.setBackgroundResource(R.drawable.material_button_blue);
        }
        else if (mode.equals("hibernate")) {
            color = context.getResources().getColor(R.color.green_light);
            changeColors(color);
            text = context.getResources().getStringArray(R.array.hibernate);
            mainText.setText("Hibernate\n" + proc + selectedAmount + tasks + mainString);
            btnHiber.setTextColor(context.getResources().getColor(R.color.green_light));
            mainButton.setBackgroundResource(R.drawable.material_button_green);
        }
        else if (mode.equals("kill")) {
            color = context.getResources().getColor(R.color.red);
            changeColors(color);
            text = context.getResources().getStringArray(R.array.kill);
            mainText.setText("Kill\n" + proc + selectedAmount + tasks + mainString);
            btnKill.setTextColor(context.getResources().getColor(R.color.red));
            mainButton.setBackgroundResource(R.drawable.material_button_red);
        }

        // Each mode's string array supplies three description lines, so it needs at least three
        // entries.
        text1.setText(text[0]);
        text2.setText(text[1]);
        text3.setText(text[2]);

        if (text != null)
        {
            // An empty third entry also blanks its title, hiding the "changes" heading for that
            // mode.
            if (text[2].equals(""))
                text3title.setText("");
            else
                text3title.setText(context.getResources().getString(R.string.changes));
        }

        // Runs last, so the zero-task case can overwrite the center text set above.
        updateInfoImages();
    }

    /**
     * Adds up the integer memory of every task and labels the total in MB; for example, 40 and 25
     * give "65 MB", and an empty list gives "0 MB".
     */
    private static String getMemory()
    {
        int memory = 0;
        for (Appka a : userTasks)
        {
            memory+= a.getMemory();
        }
        return memory + " MB";
    }

    /**
     * Slides the settings panel out and hides it only when the animation ends, so it stays drawn
     * while it moves.
     */
    private static void hideSettings(Context context)
    {
        Animation up2 = AnimationUtils.loadAnimation(context, R.anim.up_bottom_total);
        settingsLayout.startAnimation(up2);
        up2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingsLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Looks up every dashboard view from v into the static fields and wires up the button
     * handlers; v must already be inflated.
     */
    private void initViews()
    {
        mainText = v.findViewById(R.id.circleText);

        prgText3 = v.findViewById(R.id.progres_text3);

        infoLayout = v.findViewById(R.id.infoLayout);
        controlLayout = v.findViewById(R.id.controlLayout);
        confirmLayout = v.findViewById(R.id.confirmLayout);

        //texts
        texts = v.findViewById(R.id.texts);
        //progress wheels
        wheel1 = v.findViewById(R.id.progress_wheel1);
        wheel2 = v.findViewById(R.id.progress_wheel2);
        wheel3 = v.findViewById(R.id.progress_wheel3);

        prgImg1 = v.findViewById(R.id.progress_image1);
        prgImg2 = v.findViewById(R.id.progress_image2);
        prgImg3 = v.findViewById(R.id.progress_image3);

        prgLay1 = v.findViewById(R.id.progress_layout1);
        prgLay2 = v.findViewById(R.id.progress_layout2);
        prgLay3 = v.findViewById(R.id.progress_layout3);

        text1title = v.findViewById(R.id.text1title);
        text2title = v.findViewById(R.id.text2title);
        text3title = v.findViewById(R.id.text3title);

        text1 = v.findViewById(R.id.text1);
        text2 = v.findViewById(R.id.text2);
        text3 = v.findViewById(R.id.text3);

        //select
        selectText = v.findViewById(R.id.selectText);

        cText1 = v.findViewById(R.id.cText1);
        cText2 = v.findViewById(R.id.cText2);
        cText3 = v.findViewById(R.id.cText3);
        cText4 = v.findViewById(R.id.cText4);

        button1 = v.findViewById(R.id.button1);
        button2 = v.findViewById(R.id.button2);
        button3 = v.findViewById(R.id.button3);
        button4 = v.findViewById(R.id.button4);


        moreLay = v.findViewById(R.id.moreLay);
        settingsLayout = v.findViewById(R.id.settingsLayout);

        btnBoost = v.findViewById(R.id.btnBoost);
        btnKill = v.findViewById(R.id.btnKill);
        btnHiber = v.findViewById(R.id.btnHiber);

        mainButton = v.findViewById(R.id.mainButton);

        settingsButton = v.findViewById(R.id.settingsButton);

        settingsBack = v.findViewById(R.id.settingsBack);



        btnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode switches are ignored until loading finishes, because changeInfoText needs
                // the task count and memory text that stopLoading fills in.
                if (isLoaded) {
                    changeInfoText("boost", getActivity());
                    mode = 1;
                }
            }
        });
        btnHiber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded) {
                    changeInfoText("hibernate", getActivity());
                    mode = 2;
                }
            }
        });
        btnKill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded) {
                    changeInfoText("kill", getActivity());
                    mode = 3;
                }
            }
        });
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order. Hibernate without the "pro" flag opens the purchase
                // flow, even before loading ends. Otherwise a loaded, non-empty task list is sent
                // to CommandExecutor with the current mode, and the remaining cases only show a
                // toast.
                final SharedPreferences sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

                if (mode == 2 && !sp.getBoolean("pro",false))
                {
                    MainActivity.BuyPro();
                }
                else if ((userTasks!= null) && (userTasks.size() > 0) && isLoaded )
                {
                    CommandExecutor.preExecute(getActivity(), mode,userTasks);
                }
                else if (!isLoaded)
                    Toast.makeText(getActivity(),"Loading...",Toast.LENGTH_SHORT).show();
                else if (userTasks.size() == 0)
                    Toast.makeText(getActivity(),"No user tasks running...",Toast.LENGTH_SHORT).show();

            }
        });//main btn listener

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings(getActivity());
            }
        });

        settingsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettings(getActivity());
            }
        });
    }

    /**
     * Makes the panel visible at once so the slide-in animation is drawn; hideSettings reverses
     * this.
     */
    private static void showSettings(Context context)
    {
        Animation up2 = AnimationUtils.loadAnimation(context, R.anim.bottom_up_total);
        settingsLayout.startAnimation(up2);
        settingsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The null checks let this run before onCreateView has found the wheels. When rewrite is true,
     * each wheel's progress is also set to 10 after spin(); startLoading passes false to spin the
     * wheels without touching their progress.
     */
    public static void spinWheels(boolean rewrite)
    {
        if (wheel1 != null)
            wheel1.spin();

        if (wheel2 != null)
            wheel2.spin();

        if (wheel3 != null)
            wheel3.spin();

        if (rewrite) {
            if (wheel1 != null)
                wheel1.setProgress(10);

            if (wheel2 != null)
                wheel2.setProgress(10);

            if (wheel3 != null)
                wheel3.setProgress(10);
        }
    }

    /**
     * Blocks the mode buttons and shows "Loading...". Only the first icon slot stays visible, with
     * its image cleared, until stopLoading runs.
     */
    public static void startLoading()
    {
        isLoaded = false;

        spinWheels(false);

        mainText.setText("Loading...");

        prgLay1.setVisibility(View.VISIBLE);
        prgLay2.setVisibility(View.GONE);
        prgLay3.setVisibility(View.GONE);

        prgImg1.setImageBitmap(null);
    }

    /**
     * Requires FragmentTasksUser.setData to have run, because it reads that fragment's adapter.
     * selectedAmount and mainString are filled in before changeInfoText, which reads them, and the
     * view returns to boost mode.
     */
    public static void stopLoading(Context context)
    {
        isLoaded = true;
        userTasks = FragmentTasksUser.listAdapter.getUserTasksList();
        selectedAmount = userTasks.size();
        mainString = getMemory();
        changeInfoText("boost", context);
        mode = 1;
    }

    /**
     * Shows one icon slot per task, up to three. With 5 tasks, slots 2 and 3 show, slot 3's image
     * is hidden and its text reads "+3" (5 minus 2). With no tasks, the center text becomes "100%
     * optimized" and slot 1 gets a tick.
     */
    public static void updateInfoImages()
    {
        prgLay2.setVisibility(View.GONE);
        prgLay3.setVisibility(View.GONE);

        int i = 0;

        // The image is shown and the counter hidden on every call, since only the more-than-three
        // case changes them.
        prgImg3.setVisibility(View.VISIBLE);
        prgText3.setVisibility(View.INVISIBLE);

        if (selectedAmount == 0)
        {
            mainText.setText("100% optimized\nNo user tasks running...");
            prgImg1.setImageResource(R.drawable.tick);
        }
        else if (selectedAmount == 1)
        {
        }
        else if (selectedAmount == 2)
        {
            prgLay2.setVisibility(View.VISIBLE);
        }
        else if (selectedAmount == 3)
        {
            prgLay2.setVisibility(View.VISIBLE);
            prgLay3.setVisibility(View.VISIBLE);
        }
        else
        {
            prgLay2.setVisibility(View.VISIBLE);
            prgLay3.setVisibility(View.VISIBLE);

            prgImg3.setVisibility(View.INVISIBLE);

            prgText3.setVisibility(View.VISIBLE);
            prgText3.setText("+" + (selectedAmount - 2));
        }


        // Fills the slots from the first three tasks in list order; later tasks only count toward
        // the "+N" text.
        for (Appka a : userTasks)
        {
            if (i==0)
                prgImg1.setImageDrawable(a.getIcon());
            else if (i == 1)
                prgImg2.setImageDrawable(a.getIcon());
            else if (i == 2)
                prgImg3.setImageDrawable(a.getIcon());
            i++;
        }
    }

    private LinearLayout adContainer;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // v is stored before initViews, which reads from it.
        v = inflater.inflate(R.layout.main_fragment, null);

        adContainer = v.findViewById(R.id.adContainer);

        initViews();

        // ViewSettings wires up the settings panel inside the same inflated view.
        ViewSettings.initSettings(getActivity(),v);

        sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (!sp.getBoolean("removeads", false)) addAdBanner();

        return v;
    }

    private SharedPreferences sp;

    /**
     * The host activity must be a BaseActivity for the size lookup. The banner goes into
     * adContainer before the request is sent, and the listener only logs.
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
