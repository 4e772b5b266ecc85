// Stand-in for ViewPagerIndicator's TitlePageIndicator (on androidx ViewPager): current page title
// centred and underlined, neighbours at the edges, taps on the outer thirds turn the page;
// written for this project from its callers.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private ViewPager pager;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        // Text size and colours are fixed here, while the library reads them from the view's XML
        // attributes and style.
        paint.setTextSize(15 * dp);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unlike the library, which throws IllegalStateException when the pager has no adapter,
        // this stub accepts it and draws nothing until one is set.
        pager = view;
        view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    private CharSequence title(PagerAdapter a, int i) {
        CharSequence t = i >= 0 && i < a.getCount() ? a.getPageTitle(i) : null;
        return t == null ? "" : t;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (paint.getFontSpacing() + 16 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter a = pager == null ? null : pager.getAdapter();
        if (a == null) return;
        int cur = pager.getCurrentItem();
        float w = getWidth(), pad = 8 * dp;
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        String prev = title(a, cur - 1).toString(), now = title(a, cur).toString(), next = title(a, cur + 1).toString();
        paint.setColor(0xFF999999);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(prev, pad, y, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(next, w - pad, y, paint);
        paint.setColor(0xFF555555);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(now, w / 2, y, paint);
        float half = paint.measureText(now) / 2;
        canvas.drawRect(w / 2 - half, getHeight() - 3 * dp, w / 2 + half, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pager == null || pager.getAdapter() == null) return false;
        // Only a finished tap turns the page; the library's indicator also lets a drag move the
        // pager.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            int cur = pager.getCurrentItem();
            if (e.getX() < getWidth() / 3f && cur > 0) pager.setCurrentItem(cur - 1);
            else if (e.getX() > getWidth() * 2 / 3f && cur < pager.getAdapter().getCount() - 1) pager.setCurrentItem(cur + 1);
        }
        return true;
    }
}
