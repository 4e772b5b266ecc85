// Stand-in for AELV's AelvListItem: an expandable list item's heights and open state; written for this project from its callers.
package com.leocardz.aelv.library;

public class AelvListItem {
    int collapsedHeight, expandedHeight, currentHeight;
    boolean open;
    AelvListViewHolder holder;

    public void setUp(int collapsedHeight, int expandedHeight, boolean isOpen) {
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = expandedHeight;
        this.open = isOpen;
        this.currentHeight = isOpen ? expandedHeight : collapsedHeight;
    }

    public boolean isOpen() {
        return open;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public void setHolder(AelvListViewHolder holder) {
        this.holder = holder;
    }
}
