/*
 * Pager adapter over a list of fragments with a parallel title array, set together by
 * setFragmentList; page i uses element i of each, so titles needs at least as many entries as
 * fragments.
 */
package com.belnemex.hnzyydx.news.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面的适配器, 每个分类一个Fragment, 标签标题为分类名
 */
public class NewsPagerAdatper extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private String[] mTitles = new String[0];

    public NewsPagerAdatper(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Both are replaced by reference and the pager is told to refresh.
     */
    public void setFragmentList(List<Fragment> fragments, String[] titles) {
        mFragments = fragments;
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list only.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
