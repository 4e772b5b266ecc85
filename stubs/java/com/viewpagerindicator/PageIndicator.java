// Stand-in for ViewPagerIndicator's PageIndicator (on androidx ViewPager); written for this project from its callers.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {
    void setViewPager(ViewPager view);
}
