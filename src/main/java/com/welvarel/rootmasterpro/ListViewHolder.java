/*
 * Row holder for the expandable list library; it keeps the row's TextView so the view need not be
 * looked up again.
 */
package com.welvarel.rootmasterpro;

import android.widget.TextView;

import com.leocardz.aelv.library.AelvListViewHolder;

public class ListViewHolder extends AelvListViewHolder {

    private TextView textView;

    public ListViewHolder(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }
}
