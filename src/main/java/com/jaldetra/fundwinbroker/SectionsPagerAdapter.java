/*
 * Feeds the account editor's view pager two PlaceholderFragment pages, so both the page count and
 * the tab titles follow the one TAB_TITLES array.
 */
package com.jaldetra.fundwinbroker;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two tabs of the account editor: GST details and balance.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Array order is tab order: position 0 is GST DETAILS and 1 is BALANCE. Adding a title adds a
     * page.
     */
    private static final String[] TAB_TITLES = {"GST DETAILS", "BALANCE"};

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // PlaceholderFragment counts its sections from 1.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The pager only asks for positions 0 to getCount()-1, so the index stays inside the
        // array.
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
