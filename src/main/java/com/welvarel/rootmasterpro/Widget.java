/*
 * Home-screen widget with three buttons, each of which broadcasts its own action back to this
 * provider. onReceive reads three boolean preferences from "prefs" and launches
 * TransparentActivity with a mode index chosen by them. onUpdate rebuilds each widget: it wires
 * the buttons and draws the current mode title and the three labels as bitmaps, using fonts loaded
 * from assets. The index pairs 3/7, 4/8 and 5/9 choose both the label shown and the mode launched,
 * so each label names what its button opens.
 */
package com.welvarel.rootmasterpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
    /**
     * Action strings carried by the button broadcasts; onReceive compares the incoming action
     * against these.
     */
    public static String STABILITY_ACTION = "StabilityAction";
    public static String SPEED_ACTION = "SpeedAction";
    public static String BATTERY_ACTION = "BatteryAction";

    /**
     * These fields are reloaded from preferences at the start of each callback that reads them.
     */
    private SharedPreferences sp;
    private Boolean battery;
    private Boolean speed;
    private Boolean stability;
    private String[] titles;

    /**
     * Converts dp to pixels using the display density and truncates the result; for example, 15 dp
     * at density 2.0 gives 30 px.
     */
    private int convertDiptoPix(Context context, float dip){
        Resources res = context.getResources();
        final DisplayMetrics mDisplayMetrics = res.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mDisplayMetrics);
    }
    
    /**
     * The size is converted as dp, so the system font scale does not change it. With 40 at density
     * 2.0: 80 px text, pad 8, bitmap height 106 and width of the measured text plus 16.
     */
    private Bitmap getFontBitmap(Context context, String text, int color, float fontSizeSP, Boolean thin){
        int fontSizePX = convertDiptoPix(context, fontSizeSP);
        // Padding is one ninth of the pixel size, using integer division.
        int pad = (fontSizePX / 9);

        Paint paint = new Paint();
        // thin selects the light face used for the large current-mode title; the button labels use
        // the condensed face.
        Typeface typeface = thin ? Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf") : Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Regular.ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(fontSizePX);

        int textWidth = (int) (paint.measureText(text) + pad * 2);
        int height = (int) (fontSizePX / 0.75);
        // ARGB_4444 uses half the memory per pixel of ARGB_8888 and still keeps alpha, so the
        // background stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        // The baseline sits fontSizePX below the top, which leaves the extra height below it for
        // descenders.
        canvas.drawText(text, pad, fontSizePX, paint);
        return bitmap;
    }

    /**
     * NEW_TASK is needed because the context comes from a broadcast receiver, not from an
     * Activity.
     */
    private void launch(Context context, String mode){
        Intent intent = new Intent();
        intent.setClass(context, TransparentActivity.class);
        intent.putExtra("mode", mode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The PendingIntents share request code 0 but differ in action, and intent matching compares
     * actions, so each button gets its own PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate and the other
        // callbacks; the button actions fall through to the checks below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        speed = sp.getBoolean("bigspeed", false);
        battery = sp.getBoolean("bigbattery", false);
        stability = sp.getBoolean("bigstability", false);

        // Each button has two modes, and the preference flag picks the higher index: bigspeed true
        // launches "7", otherwise "3". Any other action launches nothing.
        if (action.equals(SPEED_ACTION)){
            if (speed){
                launch(context, "7");
            } else {
                launch(context, "3");
            }
        } else if (action.equals(STABILITY_ACTION)){
            if (stability){
                launch(context, "9");
            } else {
                launch(context, "5");
            }
        }  else if (action.equals(BATTERY_ACTION)){
            if (battery){
                launch(context, "8");
            } else {
                launch(context, "4");
            }
        }
    }

    /**
     * Draws the same current-mode title and button labels as onUpdate, from the same preferences.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        titles = context.getResources().getStringArray(R.array.navigation_drawer_items_array);
        sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        // When nothing is stored, "active" defaults to title index 4.
        int active = sp.getInt("active", 4);
        views.setImageViewBitmap(R.id.currMode, getFontBitmap(context, titles[active], Color.parseColor("#ffffff"), 40, true)
        );

        speed = sp.getBoolean("bigspeed", false);
        battery = sp.getBoolean("bigbattery", false);
        stability = sp.getBoolean("bigstability", false);
        // x starts at the base index for the button and is replaced by its alternate when the flag
        // is set, matching the choice made in onReceive.
        int x = 3;
        if (speed){ x = 7; }
        views.setImageViewBitmap(R.id.text1, getFontBitmap(context, titles[x], Color.parseColor("#A0000000"), 15, false)
        );
        x = 4;
        if (battery){ x = 8; }
        views.setImageViewBitmap(R.id.text2, getFontBitmap(context, titles[x], Color.parseColor("#A0000000"), 15, false)
        );
        x = 5;
        if (stability){ x = 9; }
        views.setImageViewBitmap(R.id.text3, getFontBitmap(context, titles[x], Color.parseColor("#A0000000"), 15, false)
        );
    }

    /**
     * For every widget id, builds a new RemoteViews, wires all three buttons, redraws every label
     * and pushes the result. Each RemoteViews is built from scratch, so every part is set on each
     * pass.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);

        for (int currWidgetId : appWidgetIds) {

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setOnClickPendingIntent(R.id.speed, getPendingSelfIntent(context, SPEED_ACTION));
            views.setOnClickPendingIntent(R.id.battery, getPendingSelfIntent(context, BATTERY_ACTION));
            views.setOnClickPendingIntent(R.id.stability, getPendingSelfIntent(context, STABILITY_ACTION));

            titles = context.getResources().getStringArray(R.array.navigation_drawer_items_array);
            sp = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
            int active = sp.getInt("active", 4);
            views.setImageViewBitmap(R.id.currMode, getFontBitmap(context, titles[active], Color.parseColor("#ffffff"), 40, true)
            );

            speed = sp.getBoolean("bigspeed", false);
            battery = sp.getBoolean("bigbattery", false);
            stability = sp.getBoolean("bigstability", false);
            int x = 3;
            if (speed){ x = 7; }
            views.setImageViewBitmap(R.id.text1, getFontBitmap(context, titles[x], Color.parseColor("#A0000000"), 15, false)
            );
            x = 4;
            if (battery){ x = 8; }
            views.setImageViewBitmap(R.id.text2, getFontBitmap(context, titles[x], Color.parseColor("#A0000000"), 15, false)
            );
            x = 5;
            if (stability){ x = 9; }
            views.setImageViewBitmap(R.id.text3, getFontBitmap(context, titles[x], Color.parseColor("#A0000000"), 15, false)
            );

            // Applies the finished views to this one widget instance.
            appWidgetManager.updateAppWidget(currWidgetId, views);
        }
    }
}
