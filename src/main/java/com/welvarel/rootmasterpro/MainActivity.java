/*
 * Runs the main screen of a task and app manager. A view pager of running-task and app lists feeds
 * selection changes into updateFromAdapter. That method relabels a four-button control bar and
 * slides it in or out. Tapping an action button stores a mode string and a numeric ACTIVE code,
 * then opens an info panel with progress wheels and a confirm button that hands ACTIVE to
 * CommandExecutor. Most widgets are static fields filled by initUI during onCreate, so the static
 * helpers only work once an instance exists. The static flags confirm and isApps carry state
 * between animation callbacks. A navigation drawer, in-app purchase handling and banner and
 * interstitial ads complete the screen.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welvarel.rootmasterpro.process.Appka;
import com.welvarel.rootmasterpro.process.CommandExecutor;
import com.welvarel.rootmasterpro.process.FragmentApps;
import com.welvarel.rootmasterpro.process.FragmentTasksUser;
import com.welvarel.rootmasterpro.process.GetRunningTasks;
import com.welvarel.rootmasterpro.process.ProgressWheel;
import com.welvarel.rootmasterpro.process.TestFragmentAdapter;
import com.stericson.RootTools.RootTools;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements InAppBilling.InAppBillingInterface {
    /**
     * Each SKU constant is compared against restored purchase SKUs in onPurchaseHistoryRestored,
     * and a match sets the preference flag for that product.
     */
    public static final String SKU_BATTERY = "com.welvarel.rootmasterpro.battery";
    public static final String SKU_SPEED = "com.welvarel.rootmasterpro.speed";
    public static final String SKU_STABILITY = "com.welvarel.rootmasterpro.stability";
    public static final String SKU_REMOVE_ADS = "com.welvarel.rootmasterpro.removeads";
    /**
     * The same literal is used to launch the pro purchase flow in BuyPro and to recognise an owned
     * pro purchase, which sets the "pro" preference.
     */
    public static final String SKU_PRO = "pro";
    /**
     * Stays true while the info and confirm panels are shown. showInfo and hideInfo each act only
     * from the opposite state and flip it at once, so repeated taps do not replay their
     * animations. Action buttons use it to choose between a sliding content swap and opening the
     * panel.
     */
    static Boolean confirm = false;
    /**
     * Holds the memory text built in updateFromAdapter, for example "150 MB", which changeInfoText
     * appends to the panel headline.
     */
    static String mainString;
    /**
     * Action name last chosen by a control button. It is passed to changeInfoText, which picks
     * colours, texts and the headline from it.
     */
    static String mode = "";
    static TextView text1;
    static TextView cText4;
    static TextView cText3;
    /**
     * Action code handed to CommandExecutor.preExecute on confirm, as set by the click handlers: 1
     * boost, 2 hibernate, 3 kill, 4 uninstall, 5 clear or restart, 6 disable, 7 protect. Codes 2
     * and 7 open the purchase dialog instead when the "pro" preference is false.
     */
    static int ACTIVE = 1;
    static LinearLayout moreLay;
    static Button btnClear;
    static Button yesButton;
    static Button noButton;
    static TextView text2;
    static TextView selectText;
    static TextView text3;
    static TextView text1title;
    static TextView text2title;
    static TextView text3title;
    static TextView prgText3;
    static TextView mainText;
    static TextView cText1;
    static TextView cText2;
    static LinearLayout texts;
    static LinearLayout infoLayout;
    static LinearLayout controlLayout;
    static LinearLayout confirmLayout;
    /**
     * In task mode the four buttons are boost, hibernate, kill and restart. In app mode they are
     * disable, protect, uninstall and clear, with restart replacing clear without root access.
     */
    static ImageButton button1;
    static ImageButton button2;
    static ImageButton button3;
    static ImageButton button4;
    static RelativeLayout prgLay1;
    static RelativeLayout prgLay2;
    static RelativeLayout prgLay3;
    static ImageView prgImg1;
    static ImageView prgImg2;
    static ImageView prgImg3;
    static Button btnUninstall;
    static Button btnProtect;
    static Button btnDisable;
    /**
     * Made visible when the control bar finishes sliding in, and hidden as soon as it starts
     * sliding out.
     */
    static View pomView;
    /**
     * Set at the start of onCreate. BuyPro builds its dialog on this context, so it can only be
     * called after an activity has been created.
     */
    public static Context MainContext;
    public static InAppBilling inAppBilling;
    /**
     * True when the current selection comes from the apps list, false for running tasks.
     * changeButtonsToApps sets it, and the button handlers, changeButtons, changeInfoText and
     * updateInfoImages branch on it.
     */
    public static boolean isApps = false;
    /**
     * Count of selected entries from the adapter for the current mode. It chooses singular or
     * plural wording, for example "1 activity" versus "2 activities".
     */
    static int selectedAmount = 0;
    public static ProgressWheel wheel1;
    public static ProgressWheel wheel2;
    public static ProgressWheel wheel3;
    /**
     * Drawer index read from the "active" preference, defaulting to 0, in onCreate. It names the
     * entry shown in the drawer-opened title and is passed to the bar animation.
     */
    public static int active = 4;
    /**
     * Drawer index last tapped or shown. The drawer-closed callback reads it to decide whether the
     * toolbar icon should reappear.
     */
    public static int pos = 1;
    public static DrawerLayout mDrawerLayout;
    SharedPreferences sp;
    RelativeLayout home_viewer;
    Toolbar toolbar;
    ImageView toolbarIconImageView;
    TextView toolbarTitleTextView;
    FrameLayout origin_view;
    Menu iMenu;
    private TestFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private String[] titles;
    private DrawerItem[] drawerItem;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence currTitle;
    private LinearLayout adContainer;
    private AdView adView;
    public static InterstitialAd mInterstitialAd;
    /**
     * onResume posts a GetRunningTasks run only while this is false. onCreate and selectItem(1)
     * both set it to true.
     */
    private boolean onCreateRunned = false;
    /**
     * Loaded from the "removeads" preference in onCreate. When it is true, the banner and
     * interstitial are not requested at startup.
     */
    boolean isRemovedAdd = false;
    /**
     * Armed by the first back press while the drawer is closed and cleared 2000 ms later. A second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;


    /**
     * Mirrors whether the drawer is open. The toggle callbacks keep it in step, and the back
     * button and drawer icon use it to decide between opening and closing.
     */
    public boolean tabOpen = false;

    /**
     * Returns a runnable that opens the left drawer, closing it first if it is already open. The
     * Boolean argument is not read. Callers post it through a Handler, so it runs on a later turn
     * of the main loop instead of inside the current callback.
     */
    private Runnable openDrawerRunnable(Boolean first) {
        return new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        };
    }

    /**
     * Index 1 shows the home pager. Any other index shows the content frame instead. Indices 0, 2,
     * 6 and 10 only swap that visibility and leave the title, icon, fragment and drawer untouched.
     * Index 11 loads the tutorial fragment, 12 the about fragment, and every other index a
     * MainFragment. The position must lie within titles and drawerItem, which hold entries 0 to
     * 12.
     */
    private void selectItem(int position) {
        // Stored before branching, even for header entries, so the drawer-closed callback sees the
        // index that was actually tapped.
        pos = position;
        if (position == 1) {
            home_viewer.setVisibility(View.VISIBLE);
            origin_view.setVisibility(View.GONE);
            // Setting this keeps onResume from starting a task scan once home has been shown.
            onCreateRunned = true;

            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(titles[position], true);
            setIcon(drawerItem[position].icon);
            // Closing the drawer fires onDrawerClosed, which restores currTitle (just set
            // globally) and the icon.
            mDrawerLayout.closeDrawer(mDrawerList);

        } else {
            origin_view.setVisibility(View.VISIBLE);
            home_viewer.setVisibility(View.GONE);

            // Header and separator entries open no fragment
            if (position != 0 && position != 2 && position != 6 && position != 10) {
                Fragment fragment = null;
                if (position == 11) {
                    fragment = new MainFragmentTutorial();
                } else if (position == 12) {
                    fragment = new MainFragmentAbout();
                } else {
                    fragment = new MainFragment();
                }


                FragmentManager fragmentManager = getSupportFragmentManager();
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // state has been saved, at the cost that such a change may be missing after a
                // restore.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment).commitAllowingStateLoss();

                // pos was set to position above, so this marks the same row.
                mDrawerList.setItemChecked(pos, true);
                mDrawerList.setSelection(pos);
                setTitle(titles[position], true);
                setIcon(drawerItem[position].icon);
                mDrawerLayout.closeDrawer(mDrawerList);

            }
        }


    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * Flattens the SKUs of every purchase into one list, then maps each known SKU to a preference
     * flag. For example, purchases of the speed and remove-ads products write bigspeed=true and
     * removeads=true, set isRemovedAdd, refresh the menu and strip the ads. A duplicate SKU just
     * writes the same flag again.
     */
    @Override
    public void onPurchaseHistoryRestored(List<Purchase> inventory) {
        List<String> owned = new ArrayList<String>();
        for (Purchase purchase : inventory) {
            List<String> skuList = purchase.getSkus();
            owned.addAll(skuList);
        }

        // All flags go through one editor and are applied once after the loop.
        // SharedPreferences.apply updates the in-memory values immediately, so
        // onPrepareOptionsMenu reads the new "removeads" value.
        SharedPreferences.Editor editor = sp.edit();
        for (String sku : owned) {
            if (sku.equals(SKU_SPEED)) {
                editor.putBoolean("bigspeed", true);
            }
            if (sku.equals(SKU_BATTERY)) {
                editor.putBoolean("bigbattery", true);
            }
            if (sku.equals(SKU_STABILITY)) {
                editor.putBoolean("bigstability", true);
            }
            if (sku.equals(SKU_PRO)) {
                editor.putBoolean("pro", true);
            }
            if (sku.equals(SKU_REMOVE_ADS)) {
                isRemovedAdd = true;
                editor.putBoolean("removeads", true);
            }
        }
        editor.apply();

        // Refreshes the menu and removes the ads through runOnUiThread, so these view changes
        // run on the main thread whichever thread delivered the callback. Here the match
        // ignores case, unlike the exact match in the loop above.
        for (String sku : owned) {
            if (SKU_REMOVE_ADS.equalsIgnoreCase(sku)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidateOptionsMenu();
                        isRemovedAdd = true;
                        removeAds();
                    }
                });
            }
        }


        // Runs after the flags have been written, so the widget refresh can read the new purchase
        // state.
        MovieScreen.updateWidget(this);
    }

    /**
     * Binds every static widget from activity_main. It must run after setContentView and before
     * any click handler or static helper touches these fields. onCreate calls it once.
     */
    private void initUI() {
        // Declare our View variables and assign the Views from the layout to them
        mPager = findViewById(R.id.pager);
        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);

        mainText = findViewById(R.id.circleText);

        prgText3 = findViewById(R.id.progres_text3);

        infoLayout = findViewById(R.id.infoLayout);
        controlLayout = findViewById(R.id.controlLayout);
        confirmLayout = findViewById(R.id.confirmLayout);
        texts = findViewById(R.id.texts);

        wheel1 = findViewById(R.id.progress_wheel1);
        wheel2 = findViewById(R.id.progress_wheel2);
        wheel3 = findViewById(R.id.progress_wheel3);

        prgImg1 = findViewById(R.id.progress_image1);
        prgImg2 = findViewById(R.id.progress_image2);
        prgImg3 = findViewById(R.id.progress_image3);

        prgLay1 = findViewById(R.id.progress_layout1);
        prgLay2 = findViewById(R.id.progress_layout2);
        prgLay3 = findViewById(R.id.progress_layout3);


        text1title = findViewById(R.id.text1title);
        text2title = findViewById(R.id.text2title);
        text3title = findViewById(R.id.text3title);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        selectText = findViewById(R.id.selectText);

        cText1 = findViewById(R.id.cText1);
        cText2 = findViewById(R.id.cText2);
        cText3 = findViewById(R.id.cText3);
        cText4 = findViewById(R.id.cText4);

        pomView = findViewById(R.id.pomView);

        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);

        moreLay = findViewById(R.id.moreLay);
        btnClear = findViewById(R.id.btnClear);
        btnUninstall = findViewById(R.id.btnUninstal);
        btnDisable = findViewById(R.id.btnDisable);
        btnProtect = findViewById(R.id.btnProtect);

        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);

    }


    /**
     * Shows the pro upsell dialog on MainContext. UNLOCK starts the billing flow for SKU_PRO only
     * when billing reports it is initialized; otherwise the tap starts nothing. "No, thanks" just
     * dismisses the dialog.
     */
    public static void BuyPro() {
        new MaterialDialog.Builder(MainContext)
                .title("Unlock PRO")
                .customView(R.layout.pro_version, true)
                .positiveText("UNLOCK")
                .negativeColor(Color.parseColor("#70000000"))
                .negativeText("No, thanks")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (inAppBilling.isInitialized()) {
                            inAppBilling.launchBillingFlow(SKU_PRO);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the tapped button in its active image and the other three in idle images, and colours
     * and labels yesButton for that action. For example, with isApps false, btn equal to button2
     * and no "pro" flag, button2 shows the moon image and yesButton turns the hib colour with the
     * text "UNLOCK". A button matching none of the four, like the fresh one hideInfo passes,
     * resets all four and leaves yesButton unchanged.
     */
    private static void changeButtons(ImageButton btn, Context ctx) {
        // Uses the same "prefs" file the activity writes, so the "pro" flag set in onCreate or on
        // purchase is visible here.
        SharedPreferences sp = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        if (btn.equals(button1)) {
            if (isApps) {
                button1.setImageResource(R.drawable.flashgrey);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.disable));
            } else {
                button1.setImageResource(R.drawable.flashyellow);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.best_blue));
            }
            yesButton.setText("CONFIRM");
        } else {
            button1.setImageResource(R.drawable.flashgrey);
        }
        if (btn.equals(button2)) {
            if (isApps) {
                button2.setImageResource(R.drawable.shgren);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.green_light));



                // Protect and hibernate are the pro-gated actions, matching codes 7 and 2 in the
                // yesButton handler, so the label warns before the purchase dialog opens.
                if (sp.getBoolean("pro", false)) {
                    yesButton.setText("CONFIRM");
                } else {
                    yesButton.setText("UNLOCK");
                }


            } else {
                button2.setImageResource(R.drawable.moon);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.hib));


                if (sp.getBoolean("pro", false)) {
                    yesButton.setText("CONFIRM");
                } else {
                    yesButton.setText("UNLOCK");
                }

            }
        } else {
            if (isApps) {
                button2.setImageResource(R.drawable.shgrey);
                // In app mode the protect button is hidden whenever it is not the tapped one,
                // until showControls shows it again.
                button2.setVisibility(View.GONE);
            } else {
                button2.setImageResource(R.drawable.moonmoon);
            }

        }
        if (btn.equals(button3)) {
            if (isApps) {
                button3.setImageResource(R.drawable.uninstall_on);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.uninstall));
            } else {
                button3.setImageResource(R.drawable.error);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.red));
            }
            yesButton.setText("CONFIRM");
        } else {
            button3.setImageResource(R.drawable.error_grey);
        }

        // Both modes show the same red icon here. They differ only in whether the label can read
        // UNLOCK.
        if (btn.equals(button4)) {
            if (isApps) {
                button4.setImageResource(R.drawable.powerred);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.clear));
                yesButton.setText("CONFIRM");
            } else {
                button4.setImageResource(R.drawable.powerred);
                yesButton.setBackgroundColor(ctx.getResources().getColor(R.color.clear));

                if (sp.getBoolean("pro", false)) {
                    yesButton.setText("CONFIRM");
                } else {
                    yesButton.setText("UNLOCK");
                }

            }
        } else {
            if (isApps) {
                button4.setImageResource(R.drawable.powergreen);
            } else {
                button4.setImageResource(R.drawable.powergreen);
            }
        }


    }


    /**
     * Records the mode, then restores buttons 1 and 3 and captions 2 and 3 before relabelling, so
     * a root-less hide from an earlier app selection does not persist after switching back to
     * tasks. Without root access, app mode keeps only the protect and fourth buttons, and the
     * fourth caption reads Restart instead of Clear.
     */
    private static void changeButtonsToApps(boolean apps) {
        isApps = apps;
        button1.setVisibility(View.VISIBLE);
        button3.setVisibility(View.VISIBLE);
        cText2.setVisibility(View.VISIBLE);
        cText3.setVisibility(View.VISIBLE);
        if (apps) {
            cText1.setText("Protect");
            cText2.setText("Disable");
            cText3.setText("Uninstall");
            cText4.setText("Clear");

            if (!RootTools.isAccessGiven()) {
                button1.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                cText2.setVisibility(View.GONE);
                cText3.setVisibility(View.GONE);
                cText4.setText("Restart");
            }

        } else {
            cText1.setText("Hibernate");
            cText2.setText("Boost");
            cText3.setText("Kill");
            cText4.setText("Restart");
        }
    }

    /**
     * Applies one accent colour to the three wheels, the confirm button and the three titles. When
     * the panel is already open, changeInfoTextAnim calls changeInfoText only at the end of the
     * slide-out, so this colour lands on yesButton after changeButtons has already run.
     */
    private void changeColors(int color) {
        wheel1.setBarColor(color);
        wheel2.setBarColor(color);
        wheel3.setBarColor(color);
        yesButton.setBackgroundColor(color);
        text1title.setTextColor(color);
        text2title.setTextColor(color);
        text3title.setTextColor(color);
    }

    /**
     * Fills the info panel for an action: accent colour, three lines from a string array, and a
     * headline with the count and memory text. For example, "kill" with selectedAmount 1 and
     * mainString "45 MB" gives "Kill 1 activity, 45 MB". Task actions and restart use activity
     * wording, the other app actions use app wording.
     */
    private void changeInfoText(String from, Context ctx) {
        String[] texts = null;
        String aText = " activities, ";
        if (selectedAmount == 1) aText = " activity, ";


        // The extra row of app actions is hidden by default. The branch below shows it only for
        // non-task actions while isApps is false.
        moreLay.setVisibility(View.GONE);

        if (from.equals("boost")) {
            changeColors(ctx.getResources().getColor(R.color.best_blue));
            texts = ctx.getResources().getStringArray(R.array.boost);
            mainText.setText("Boost " + selectedAmount + aText + mainString);
        } else if (from.equals("hibernate")) {
            changeColors(ctx.getResources().getColor(R.color.hib));
            texts = ctx.getResources().getStringArray(R.array.hibernate);
            mainText.setText("Hibernate " + selectedAmount + aText + mainString);
        } else if (from.equals("kill")) {
            changeColors(ctx.getResources().getColor(R.color.red));
            texts = ctx.getResources().getStringArray(R.array.kill);
            mainText.setText("Kill " + selectedAmount + aText + mainString);

        } else {
            changeColors(ctx.getResources().getColor(R.color.purple));
            if (!isApps) moreLay.setVisibility(View.VISIBLE);
            // All four row buttons are reset to white before the one matching this action is
            // highlighted.
            btnClear.setTextColor(Color.parseColor("#ffffff"));
            btnUninstall.setTextColor(Color.parseColor("#ffffff"));
            btnDisable.setTextColor(Color.parseColor("#ffffff"));
            btnProtect.setTextColor(Color.parseColor("#ffffff"));
            String appText = " apps, ";
            if (selectedAmount == 1) appText = " app, ";

            if (from.equals("clear")) {
                changeColors(ctx.getResources().getColor(R.color.clear));
                btnClear.setTextColor(ctx.getResources().getColor(R.color.clear));
                texts = ctx.getResources().getStringArray(R.array.clear);
                mainText.setText("Clear " + selectedAmount + appText + mainString);
            }else
            if (from.equals("protect")) {
                if (isApps) {
                    changeColors(ctx.getResources().getColor(R.color.green_light));
                    btnProtect.setTextColor(ctx.getResources().getColor(R.color.green_light));
                } else {
                    changeColors(ctx.getResources().getColor(R.color.purple));
                    btnProtect.setTextColor(ctx.getResources().getColor(R.color.purple));
                }
                texts = ctx.getResources().getStringArray(R.array.protect);
                mainText.setText("Protect " + selectedAmount + appText + mainString);

            } else if (from.equals("disable")) {
                changeColors(ctx.getResources().getColor(R.color.disable));
                btnDisable.setTextColor(ctx.getResources().getColor(R.color.disable));
                texts = ctx.getResources().getStringArray(R.array.disable);
                mainText.setText("Disable " + selectedAmount + appText + mainString);

            } else if (from.equals("restart") || !RootTools.isAccessGiven()) {
                changeColors(ctx.getResources().getColor(R.color.clear));
                btnClear.setTextColor(ctx.getResources().getColor(R.color.clear));
                texts = ctx.getResources().getStringArray(R.array.restart);
                mainText.setText("Restart " + selectedAmount + aText + mainString);

            } else {
                changeColors(ctx.getResources().getColor(R.color.uninstall));
                btnUninstall.setTextColor(ctx.getResources().getColor(R.color.uninstall));
                texts = ctx.getResources().getStringArray(R.array.uninstal);
                mainText.setText("Uninstall " + selectedAmount + appText + mainString);
            }

        }


        // Every branch assigns texts. Each array resource must therefore hold at least three
        // items, or indexing here fails.
        text1.setText(texts[0]);
        text2.setText(texts[1]);
        text3.setText(texts[2]);

        // An empty third line also blanks its title, so no "changes" heading appears without a
        // body.
        if (texts[2].equals(""))
            text3title.setText("");
        else
            text3title.setText(ctx.getResources().getString(R.string.changes));

    }

    /**
     * Slides the open info panel out, swaps its content when that animation ends, slides it back
     * in, and then restarts the wheels. Listeners are attached just after startAnimation; this
     * still works because the animation runs on later frames.
     */
    private void changeInfoTextAnim(final Context ctx, final String from) {
        Animation rightLeft = AnimationUtils.loadAnimation(ctx, R.anim.right_left);
        infoLayout.startAnimation(rightLeft);
        rightLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeInfoText(from, ctx);
                Animation leftRight = AnimationUtils.loadAnimation(ctx, R.anim.left_right);
                infoLayout.startAnimation(leftRight);
                leftRight.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        spinWheels(true);
                    }
                });
            }
        });
    }

    /**
     * Does nothing when the control bar is already GONE, so repeated calls with no selection do
     * not replay the slide. The bar is set GONE only when the animation ends, so it stays drawn
     * while it slides down.
     */
    public static void hideControls(final Context ctx) {
        if (controlLayout.getVisibility() != View.GONE) {
            selectText.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.up_bottom);
            controlLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    pomView.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    controlLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Acts only while confirm is true, and clears it at once so a second call during the animation
     * is ignored. When the slide finishes, both panels are hidden, the control bar slides back up
     * and all buttons return to idle. The control bar is also hidden only when click is true: the
     * confirm path passes true and cancel passes false.
     */
    static void hideInfo(final Context ctx, final Boolean click) {
        if (confirm) {
            confirm = false;
            Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.up_bottom_second);
            controlLayout.startAnimation(anim);
            infoLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_left));
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    infoLayout.setVisibility(View.GONE);
                    confirmLayout.setVisibility(View.GONE);
                    controlLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bottom_up));

                    // A freshly made ImageButton equals none of the four static buttons, so every
                    // button takes its idle image.
                    changeButtons(new ImageButton(ctx), ctx);
                    if (click)
                        hideControls(ctx);
                }
            });
        }
    }

    /**
     * Resets the protect or hibernate button and the idle images for the current mode on every
     * call. The slide-in runs only when the bar is not already visible. The bar is made visible as
     * the animation starts, so it is drawn while it slides.
     */
    public static void showControls(final Context ctx) {

        if (isApps) {
            button2.setVisibility(View.VISIBLE);
            cText1.setVisibility(View.VISIBLE);
            button2.setImageResource(R.drawable.shgrey);
            button4.setImageResource(R.drawable.powergreen);
        } else {
            button2.setVisibility(View.VISIBLE);
            cText1.setVisibility(View.VISIBLE);
            button2.setImageResource(R.drawable.moonmoon);
            button4.setImageResource(R.drawable.powergreen);
        }


        if (controlLayout.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.bottom_up);
            controlLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    controlLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pomView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Runs only when the panel is closed and sets confirm before animating. Both panels are made
     * visible first so the slide-in draws them. The wheels start once the panel has arrived.
     */
    private void showInfo(final Context ctx) {
        if (!confirm) {
            confirm = true;
            infoLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
            controlLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bottom_up_second));
            Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.left_right);
            infoLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    spinWheels(true);
                }
            });
        }
    }

    /**
     * Starts all three wheels spinning. With reset true, each wheel's progress is also set to
     * 10.0f. Every caller in this class passes true.
     */
    static void spinWheels(boolean reset) {
        wheel1.spin();
        wheel2.spin();
        wheel3.spin();
        if (reset) {
            wheel1.setProgress(10.0f);
            wheel2.setProgress(10.0f);
            wheel3.setProgress(10.0f);
        }
    }


    /**
     * Entry point for selection changes from the list fragments. It reads the count and total
     * memory from the adapter of the requested mode, keeping the previous selectedAmount when that
     * adapter is null. For example, two apps totalling 150 MB give "2 Apps selected, 150 MB" and
     * set mainString to "150 MB". A count of zero hides the control bar instead.
     */
    public static void updateFromAdapter(Context ctx, boolean apps) {
        int appsMemory = 0;
        int tasksMemory = 0;

        // The flag is cleared and an open panel is hidden at once, without animation.
        confirm = false;
        infoLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        if (FragmentTasksUser.listAdapter != null && !apps) {
            selectedAmount = FragmentTasksUser.listAdapter.getSelectedAmount();
            tasksMemory = FragmentTasksUser.listAdapter.getSelectedMemory();
        }
        if (FragmentApps.listAdapter != null && apps) {
            selectedAmount = FragmentApps.listAdapter.getSelectedAmount();
            appsMemory = FragmentApps.listAdapter.getSelectedMemory();
        }

        changeButtonsToApps(apps);

        // In task mode the fourth button starts as grey dots, but showControls below resets it to
        // the green power image whenever something is selected.
        if (apps) {
            button2.setImageResource(R.drawable.shgrey);
            button4.setImageResource(R.drawable.powergreen);
        } else {
            button2.setImageResource(R.drawable.moonmoon);
            button4.setImageResource(R.drawable.dots_grey);
        }



        if (apps) {
            if (selectedAmount > 0) {
                String aText = "";
                if (selectedAmount > 1)
                    aText = " Apps selected, ";
                else aText = " App selected, ";

                showControls(ctx);
                selectText.setVisibility(View.VISIBLE);
                selectText.setText(selectedAmount + aText + appsMemory + " MB");

                mainString = appsMemory + " MB";
            } else {
                hideControls(ctx);

            }
        } else {
            if (selectedAmount > 0) {
                String aText = "";
                if (selectedAmount > 1)
                    aText = " Activities selected, ";
                else aText = " Activity selected, ";
                showControls(ctx);
                selectText.setVisibility(View.VISIBLE);
                selectText.setText(selectedAmount + aText + tasksMemory + " MB");

                mainString = tasksMemory + " MB";
            } else {
                hideControls(ctx);

            }
        }
        // Runs last so the thumbnails reflect the count just read.
        updateInfoImages();
    }

    /**
     * Shows up to three thumbnail slots from the selected count in the current mode. It then fills
     * them with the icons of the first three selected entries, in list order. With exactly three
     * selected, the third slot shows the third icon. With five selected, the third image is hidden
     * and its label reads "+3", that is the count minus two. Slot visibility changes only for
     * counts of 1, 2 or 3.
     */
    public static void updateInfoImages() {
        int count = 0;
        int selectedActivityCount = 0;
        if (isApps) {
            selectedActivityCount = FragmentApps.listAdapter.getSelectedAmount();
        } else {
            selectedActivityCount = FragmentTasksUser.listAdapter.getSelectedAmount();
        }
        if (selectedActivityCount == 1) {
            prgLay1.setVisibility(View.VISIBLE);
            prgLay2.setVisibility(View.GONE);
            prgLay3.setVisibility(View.GONE);
            prgText3.setVisibility(View.INVISIBLE);
            prgImg3.setVisibility(View.VISIBLE);
        } else if (selectedActivityCount == 2) {
            prgLay1.setVisibility(View.VISIBLE);
            prgLay2.setVisibility(View.VISIBLE);
            prgLay3.setVisibility(View.GONE);
            prgText3.setVisibility(View.INVISIBLE);
            prgImg3.setVisibility(View.VISIBLE);
        }


        if (selectedActivityCount == 3) {
            prgLay1.setVisibility(View.VISIBLE);
            prgLay2.setVisibility(View.VISIBLE);
            prgLay3.setVisibility(View.VISIBLE);
            prgText3.setVisibility(View.INVISIBLE);
            prgImg3.setVisibility(View.VISIBLE);
        } else {
            prgImg3.setVisibility(View.INVISIBLE);
            prgText3.setVisibility(View.VISIBLE);
            prgText3.setText("+" + (selectedActivityCount - 2));
        }

        if (isApps) {
            // count advances only for selected entries, and the loop stops after the third icon is
            // set.
            for (Appka pc : FragmentApps.listAdapter.getList()) {
                if (pc.getSelected()) {
                    if (count == 0) prgImg1.setImageDrawable(pc.getIcon());
                    else if (count == 1) prgImg2.setImageDrawable(pc.getIcon());
                    else if (count == 2) {
                        prgImg3.setImageDrawable(pc.getIcon());
                        break;
                    }
                    count++;
                }
            }
        } else {
            for (Appka pc : FragmentTasksUser.listAdapter.getList()) {
                if (pc.getSelected()) {
                    if (count == 0) prgImg1.setImageDrawable(pc.getIcon());
                    else if (count == 1) prgImg2.setImageDrawable(pc.getIcon());
                    else if (count == 2) {
                        prgImg3.setImageDrawable(pc.getIcon());
                        break;
                    }
                    count++;
                }
            }
        }

    }

    /**
     * While the drawer is open, back only closes it. Otherwise the first press shows a toast and
     * arms a 2000 ms window, and a second press inside that window runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        if(tabOpen){
            mDrawerLayout.closeDrawer(mDrawerList);
        }else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread here, so the reset runs there after the
            // delay.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Starts a running-task scan 500 ms after resume, but only while onCreateRunned is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!onCreateRunned) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    new GetRunningTasks(MainActivity.this)
                            .execute();
                }
            }, 500);
        }
    }

    /**
     * Order matters here. setContentView must come before initUI, and initUI before the listeners
     * that use the static widgets. MainContext is set early so static helpers have a context. The
     * drawer and toolbar are built before selectItem, which writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        MainContext = this;
        new DefaultSettings(this);

        currTitle = getTitle();
        titles = getResources().getStringArray(R.array.navigation_drawer_items_array);

        sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Read here, before the ad decision at the end of onCreate.
        isRemovedAdd = sp.getBoolean("removeads",false);
        home_viewer = findViewById(R.id.home_layout);
        origin_view = findViewById(R.id.content_frame);
        adContainer = findViewById(R.id.adContainer);

        onCreateRunned = true;
        initUI();

        // commit writes synchronously, so these flags are stored before any click handler or
        // changeButtons reads them.
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("pro", true);
        edit.putBoolean("boost", true);
        edit.putBoolean("hibernate", true);
        edit.commit();


        mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // The pager opens on page 1. An offscreen limit of 10 keeps up to ten pages on each side
        // alive, so the list fragments and their static adapters stay in place while swiping.
        mPager.setCurrentItem(1);
        mPager.setOffscreenPageLimit(10);
        mIndicator.setViewPager(mPager);


        // Each of the four action handlers follows the same steps: set mode and ACTIVE for the
        // current list mode, then either swap the open panel's content with an animation or fill
        // and show the panel, and finally highlight the tapped button.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isApps) {
                    mode = "protect";
                    ACTIVE = 7;
                } else {
                    mode = "hibernate";
                    ACTIVE = 2;
                }

                if (confirm) changeInfoTextAnim(MainActivity.this, mode);
                else {
                    changeInfoText(mode, MainActivity.this);
                    showInfo(MainActivity.this);
                }

                changeButtons(button2, MainActivity.this);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isApps) {
                    mode = "disable";
                    ACTIVE = 6;
                } else {
                    mode = "boost";
                    ACTIVE = 1;
                }

                if (confirm) changeInfoTextAnim(MainActivity.this, mode);
                else {
                    changeInfoText(mode, MainActivity.this);
                    showInfo(MainActivity.this);
                }
                changeButtons(button1, MainActivity.this);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isApps) {
                    mode = "uninstall";
                    ACTIVE = 4;
                } else {
                    mode = "kill";
                    ACTIVE = 3;
                }

                if (confirm) changeInfoTextAnim(MainActivity.this, mode);
                else {
                    changeInfoText(mode, MainActivity.this);
                    showInfo(MainActivity.this);
                }
                changeButtons(button3, MainActivity.this);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth button always hides the protect entry of the extra row.
                btnProtect.setVisibility(View.GONE);
                if (isApps) {
                    // Without root access clear becomes restart. Both use code 5, and only the
                    // texts differ.
                    if (RootTools.isAccessGiven()) {
                        mode = "clear";
                        ACTIVE = 5;
                    } else {
                        mode = "restart";
                        ACTIVE = 5;
                    }
                } else {
                    mode = "restart";
                    ACTIVE = 5;
                }


                if (confirm) changeInfoTextAnim(MainActivity.this, mode);
                else {
                    changeInfoText(mode, MainActivity.this);
                    showInfo(MainActivity.this);
                }
                changeButtons(button4, MainActivity.this);
            }
        });

        // Codes 2 and 7 need the "pro" flag, otherwise the purchase dialog opens. Any other action
        // hides the panel and control bar and starts the command at once, without waiting for the
        // hide animation to finish.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);

                if (!sp.getBoolean("pro", false)
                        && (ACTIVE == 7 || ACTIVE == 2)) {
                    BuyPro();
                } else {
                    MainActivity.hideInfo(MainActivity.this, true);
                    CommandExecutor.preExecute(MainActivity.this, ACTIVE,null);
                }
            }
        });
        // Cancel closes the panel but passes false, so the control bar stays up for another
        // choice.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideInfo(MainActivity.this, false);
            }
        });


        // The row buttons switch the chosen action inside an already open panel without sliding
        // it. Each one updates the texts, the label, the fourth button image, the wheels and
        // ACTIVE.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RootTools.isAccessGiven())
                    changeInfoText("clear", MainActivity.this);
                else
                    changeInfoText("restart", MainActivity.this);
                yesButton.setText("CONFIRM");
                button4.setImageResource(R.drawable.powerred);
                spinWheels(true);
                MainActivity.ACTIVE = 5;
            }
        });
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "uninstal" matches no named branch in changeInfoText, so it ends in the last
                // test: uninstall with root access, restart without it.
                changeInfoText("uninstal", MainActivity.this);
                yesButton.setText("CONFIRM");
                button4.setImageResource(R.drawable.uninstall_on);
                spinWheels(true);
                MainActivity.ACTIVE = 4;
            }
        });

        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoText("disable", MainActivity.this);
                yesButton.setText("CONFIRM");
                button4.setImageResource(R.drawable.disable_on);
                spinWheels(true);
                MainActivity.ACTIVE = 6;
            }
        });

        btnProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeInfoText("protect", MainActivity.this);
                SharedPreferences sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);

                if (sp.getBoolean("pro", false)) {
                    yesButton.setText("CONFIRM");
                } else {
                    yesButton.setText("UNLOCK");
                }

                button4.setImageResource(R.drawable.dots_orange);
                spinWheels(true);
                MainActivity.ACTIVE = 7;
            }
        });

        // Without root access the extra row offers only RESTART, in place of clear, and protect.
        if (!RootTools.isAccessGiven()) {
            btnClear.setText("RESTART");
            btnDisable.setVisibility(View.GONE);
            btnUninstall.setVisibility(View.GONE);
        }

        Dialog.show(this, sp);

        // The default of 0 is a header entry, so selectItem(active) then only swaps view
        // visibility.
        active = sp.getInt("active", 0);
        pos = 1;

        mDrawerList = findViewById(R.id.left_drawer);


        // Thirteen entries match drawer positions 0 to 12, so the titles array must hold at least
        // thirteen items. Entry 10 has icon 0, so the drawer-closed callback leaves the toolbar
        // icon hidden for it.
        drawerItem = new DrawerItem[13];

        drawerItem[1] = new DrawerItem(R.drawable.home, titles[1]);
        drawerItem[0] = new DrawerItem(R.drawable.ic_launcher, titles[0]);
        drawerItem[2] = new DrawerItem(R.drawable.ic_launcher, titles[2]);
        drawerItem[3] = new DrawerItem(R.drawable.speed, titles[3]);
        drawerItem[4] = new DrawerItem(R.drawable.triangle, titles[4]);
        drawerItem[5] = new DrawerItem(R.drawable.stability, titles[5]);
        drawerItem[6] = new DrawerItem(R.drawable.ic_launcher, titles[6]);
        drawerItem[7] = new DrawerItem(R.drawable.speed, titles[7]);
        drawerItem[8] = new DrawerItem(R.drawable.triangle, titles[8]);
        drawerItem[9] = new DrawerItem(R.drawable.stability, titles[9]);
        drawerItem[10] = new DrawerItem(0, titles[10]);
        drawerItem[11] = new DrawerItem(R.drawable.tutorialia, titles[11]);
        drawerItem[12] = new DrawerItem(R.drawable.about_us, titles[12]);

        DrawerAdapter adapter = new DrawerAdapter(this, R.layout.drawner_list_item, drawerItem);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());


        mDrawerLayout = findViewById(R.id.drawer_layout);



        toolbar = findViewById(R.id.toolbar);
        toolbarTitleTextView = findViewById(R.id.tvTitle);
        toolbarIconImageView = findViewById(R.id.ivLogo);
        setSupportActionBar(toolbar);
        // Besides the default toggle behaviour, closing restores currTitle and the icon. Opening
        // shows an "active" title with the stored entry's name, hides the icon and animates the
        // bars. Both callbacks keep tabOpen in step.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                tabOpen = false;
                setTitle(currTitle, false);
                if( drawerItem[pos]!=null && drawerItem[pos].icon!=0)
                    showIcon(true);
                BarFunctions.animateBars(active, 600, DrawerAdapter.barGraph, getApplicationContext(), true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                tabOpen = true;


                // active comes straight from preferences and indexes drawerItem, so it must lie
                // between 0 and 12.
                String s = getResources().getString(R.string.active) + " - " + drawerItem[active].name;

                Spannable spannable = new SpannableString(s);
                // The three spans cover characters 0 to 7 of the combined title, which must
                // therefore be at least seven characters long.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0x00);
                spannable.setSpan(new RelativeSizeSpan(1.0f), 0, 7, 0x00);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, 7, 0x00);

                setTitle(spannable, false);
                showIcon(false);
                BarFunctions.animateBars(active, 600, DrawerAdapter.barGraph, getApplicationContext(), false);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // This activity is both the context and the listener for billing callbacks such as
        // onPurchaseHistoryRestored. onBillingInitialized does nothing here.
        inAppBilling = new InAppBilling(this, this);
        inAppBilling.startConnection();

        // Only on a fresh start is the stored entry selected and the drawer opened after 500 ms.
        // The selectItem(1) at the end of onCreate runs right after, so home is what remains
        // shown.
        if (savedInstanceState == null) {
            selectItem(active);
            new Handler().postDelayed(openDrawerRunnable(true), 500);
        }

        // The toolbar drawer icon opens or closes the drawer depending on tabOpen.
        findViewById(R.id.ivDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabOpen)
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                else
                    mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });



        GoogleAdWords
                .getInstance()
                .initializeAds(this, getAdSize());

        // Ads are requested only when the "removeads" preference was false at startup. A later
        // purchase removes them through removeAds.
        if (!isRemovedAdd) {
            requestNewInterstitial();
            addAdBanner();
        }
        // Always ends on the home pager, whatever selectItem(active) did above.
        selectItem(1);
    }

    /**
     * Creates the banner with the size from getAdSize, adds it to adContainer and then requests an
     * ad. The listener only logs load success and failure.
     */
    private void addAdBanner() {

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);


        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("ad","onError "+loadAdError.getMessage()+" "+loadAdError.getCause());

            }

            @Override
            public void onAdLoaded() {
                Log.e("ad","onAdLoaded");
                super.onAdLoaded();
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

    }

    /**
     * Empties the ad container, destroys the banner if one was created, and drops the stored
     * interstitial. The null checks let this run when no ads were ever loaded, as from onDestroy
     * after a purchase.
     */
    private void removeAds() {
        Log.e("Removing Ads","From remove Ads...");
        adContainer.removeAllViews();

        if (adView != null) {
            adView.destroy();
        }
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    /**
     * Loads an interstitial asynchronously into the static field. Its callbacks clear the field
     * after the ad is dismissed or fails to show, and a failed load also leaves it null.
     * showInterAd then requests a fresh one on its next call.
     */
    public void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.ad_interstitial_id),adRequest,new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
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
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                    }
                }

        );
    }

    /**
     * Every drawer tap selects its entry. The tutorial entry at index 11 also tries to show an
     * interstitial.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                if(position==11){
                    selectItem(position);
                    showInterAd();
                }else{
                    selectItem(position);
                }
        }
    }

    /**
     * Shows the interstitial when one is loaded. Otherwise it only starts a load, and nothing is
     * shown for this tap.
     */
    public  void showInterAd(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            requestNewInterstitial();
        }
    }

    /**
     * Billing is torn down and ads are released before the base class destroys the activity.
     */
    @Override
    public void onDestroy() {
        inAppBilling.destroy();
        removeAds();
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        this.iMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The open item posts the reopen runnable. The remove item starts the remove-ads purchase
        // only when billing is initialized, and reports the item handled either way.
        if (item.getItemId() == R.id.open_menu) {
            new Handler().postDelayed(openDrawerRunnable(false), 1);
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.remove) {
            if (inAppBilling.isInitialized()) {
                inAppBilling.launchBillingFlow(SKU_REMOVE_ADS);
            }
            return true;
        }

        // Lets the drawer toggle handle its own home-button item before falling back to the
        // default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the remove-ads item while the "removeads" preference is false. The
        // invalidateOptionsMenu calls after a purchase rerun this check.
        if(!sp.getBoolean("removeads",false)){
            menu.findItem(R.id.remove).setVisible(true);

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * With global true the text also becomes currTitle, which onDrawerClosed restores. The
     * drawer-opened title passes false, so it is shown but not remembered.
     */
    public void setTitle(CharSequence mtitle, boolean global) {
        if(global)
            currTitle = mtitle;
        toolbarTitleTextView.setText(mtitle);
    }

    public void  setIcon(int icon){
        toolbarIconImageView.setImageResource(icon);
    }
    /**
     * INVISIBLE keeps the icon's space in the toolbar, so the title does not shift when the drawer
     * opens.
     */
    public  void showIcon(boolean show){
        toolbarIconImageView.setVisibility(show? View.VISIBLE : View.INVISIBLE);
    }

}
