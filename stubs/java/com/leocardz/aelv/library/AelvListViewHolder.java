// Stand-in for AELV's AelvListViewHolder: holds a list row's resizable wrapper view; written for this project from its callers.
package com.leocardz.aelv.library;

import android.view.View;

public class AelvListViewHolder {
    private View viewWrap;

    public View getViewWrap() {
        return viewWrap;
    }

    public void setViewWrap(View viewWrap) {
        this.viewWrap = viewWrap;
    }
}
