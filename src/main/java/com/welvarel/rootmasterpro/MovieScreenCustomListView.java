package com.welvarel.rootmasterpro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Swallows move gestures so the console list cannot be scrolled by hand; other touch events go to
 * the normal ListView handling.
 */
public class MovieScreenCustomListView extends ListView {

    public MovieScreenCustomListView(Context context) {
        super(context);
    }

    public MovieScreenCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieScreenCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true reports the move as handled without passing it to the ListView, so no
        // scrolling starts.
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
            // disable scrolling
            return true;

        return super.dispatchTouchEvent(ev);
    }
}
