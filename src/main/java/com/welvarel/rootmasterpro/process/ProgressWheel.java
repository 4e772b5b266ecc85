/*
 * Draws a faint ring with a coloured arc on top, both as 4 dp strokes. The arc's sweep comes from
 * progress and its start from angle, and onDraw itself advances angle on every frame once spinning
 * is set.
 */
package com.welvarel.rootmasterpro.process;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc in the bar colour. setProgress sets the arc's length in percent of the ring;
 * once spin is called the arc keeps turning.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 25;
    private float angle = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels, for example 8 px at density 2.
        float width = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.parseColor("#22000000"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.GRAY);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = barPaint.getStrokeWidth();
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Canvas angle 0 is three o'clock, so angle - 90 starts the arc at twelve; a progress of
        // 25 sweeps 90 degrees and 100 sweeps the whole ring.
        canvas.drawArc(bounds, angle - 90, progress * 3.6f, false, barPaint);
        if (spinning) {
            // At 6 degrees a frame, the arc makes a full turn every 60 frames.
            angle = (angle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}
