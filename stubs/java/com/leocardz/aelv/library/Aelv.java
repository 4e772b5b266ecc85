// Stand-in for AELV (animated expanding ListView): toggle animates a row between its item's
// collapsed and expanded heights, closing the row that was open (its action is called at once);
// written for this project from its callers.
package com.leocardz.aelv.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Aelv {
    private final boolean onlyOneOpen;
    private final int duration;
    private final ArrayList<? extends AelvListItem> items;
    private final ArrayAdapter<?> adapter;
    private final AelvCustomAction action;

    public Aelv(boolean onlyOneOpen, int duration, ArrayList<? extends AelvListItem> items,
                ListView listView, ArrayAdapter<?> adapter, AelvCustomAction action) {
        this.onlyOneOpen = onlyOneOpen;
        this.duration = duration;
        this.items = items;
        this.adapter = adapter;
        this.action = action;
    }

    public void toggle(final View row, final int position) {
        final AelvListItem item = items.get(position);
        if (onlyOneOpen && !item.open) {
            for (int i = 0; i < items.size(); i++) {
                AelvListItem other = items.get(i);
                if (other != item && other.open) {
                    other.open = false;
                    other.currentHeight = other.collapsedHeight;
                    if (action != null) action.onEndAnimation(i);
                }
            }
        }
        item.open = !item.open;
        ValueAnimator anim = ValueAnimator.ofInt(item.currentHeight, item.open ? item.expandedHeight : item.collapsedHeight);
        anim.setDuration(duration);
        anim.addUpdateListener(a -> {
            item.currentHeight = (Integer) a.getAnimatedValue();
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (lp != null) {
                lp.height = item.currentHeight;
                row.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (action != null) action.onEndAnimation(position);
                adapter.notifyDataSetChanged();
            }
        });
        anim.start();
    }
}
