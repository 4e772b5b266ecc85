/*
 * Supplies the home pager's three pages and their titles. getCount and getPageTitle both read
 * CONTENT, so the length of that array fixes the page count.
 */
package com.welvarel.rootmasterpro.process;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The home pager: running tasks, the dashboard (page 1, where the pager opens) and the apps.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

    private static final String[] CONTENT = {"TASKS", "DASHBOARD", "APPS"};

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) return new FragmentTasksUser();
        if (position == 1) return new FragmentMain();
        // Any position other than 0 and 1 gets the apps page.
        return new FragmentApps();
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position];
    }
}
