// Stand-in for HoloGraphLibrary's BarGraph: draws bars side by side, each as tall as its value
// (0..100 %) with its name underneath; written for this project from its callers.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Bar> bars = new ArrayList<>();

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public ArrayList<Bar> getBars() {
        return bars;
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = bars == null ? 0 : bars.size();
        if (n == 0) return;
        float dp = getResources().getDisplayMetrics().density, gap = 4 * dp;
        paint.setTextSize(10 * dp);
        float textBottom = getHeight() - paint.descent();
        float bottom = textBottom + paint.ascent() - 2 * dp;
        float width = (getWidth() - gap * (n + 1)) / n;
        for (int i = 0; i < n; i++) {
            Bar bar = bars.get(i);
            float left = gap + i * (width + gap);
            // Values are clamped to 0..100 and drawn as a share of the full height, whereas
            // HoloGraphLibrary scales each bar against the largest value.
            float value = Math.max(0f, Math.min(100f, bar.getValue()));
            paint.setColor(bar.getColor());
            canvas.drawRect(left, bottom - bottom * value / 100f, left + width, bottom, paint);
            if (bar.getName() != null) canvas.drawText(bar.getName(), left + width / 2, textBottom, paint);
        }
    }
}
