package com.welvarel.rootmasterpro;

import android.animation.ValueAnimator;
import android.content.Context;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import java.util.ArrayList;

/**
 * The speed, battery and stability bars of a mode, in percent. Modes are drawer positions:
 * 3-5 the modes, 7-9 the big modes; any other position shows the stock levels.
 */
public class BarFunctions {

    private static final int[][] LEVELS = {
            {50, 50, 50}, {80, 30, 50}, {30, 80, 50}, {50, 50, 80}, {100, 20, 50}, {20, 100, 50}, {50, 50, 100}};
    private static final int[] COLORS = {R.color.light_blue, R.color.green_light, R.color.purple_red};

    public static ArrayList<Bar> initBar(Context context) {
        String[] titles = context.getResources().getStringArray(R.array.navigation_drawer_items_array);
        ArrayList<Bar> bars = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            Bar bar = new Bar();
            bar.setColor(context.getResources().getColor(COLORS[i]));
            bar.setName(titles[3 + i]);
            bar.setValue(0);
            bars.add(bar);
        }
        return bars;
    }

    /**
     * Grows the bars to the levels of the mode, or with reset lets them fall to zero.
     */
    public static void animateBars(int mode, int duration, final BarGraph barGraph, Context context, boolean reset) {
        if (barGraph == null) return;
        int row = mode >= 3 && mode <= 5 ? mode - 2 : mode >= 7 && mode <= 9 ? mode - 3 : 0;
        final ArrayList<Bar> bars = barGraph.getBars();
        final float[] from = new float[bars.size()];
        final float[] to = new float[bars.size()];
        for (int i = 0; i < bars.size(); i++) {
            from[i] = bars.get(i).getValue();
            to[i] = reset ? 0 : LEVELS[row][i];
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                for (int i = 0; i < bars.size(); i++) {
                    bars.get(i).setValue(from[i] + (to[i] - from[i]) * f);
                }
                barGraph.invalidate();
            }
        });
        animator.start();
    }
}
