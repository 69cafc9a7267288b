/*
 * A horizontally scrollable strip of equal-weight text tabs, one for each page of a ViewPager's
 * adapter and titled by getPageTitle. Clicking a tab moves the pager to that page. The strip
 * installs its own page-change listener on the pager, which marks the matching tab selected and
 * scrolls it into view. setViewPager needs the pager's adapter to be set already, and must be
 * called again if the page count changes.
 */
package com.belnemex.hnzyydx.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * ViewPager的标签栏: 每页一个标签, 标题取自适配器, 选中的标签带下划线, 点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to at least the strip's width, so the weighted tabs
        // share that space.
        setFillViewport(true);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mTabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(getResources().getColorStateList(R.color.selector_tab_text));
            tab.setBackgroundResource(R.drawable.selector_tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row width equally among the tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces any page-change listener already set on the pager through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The current page is marked right away, because onPageSelected fires only for later
        // changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so that the tab's left edge sits a third of the strip width from the left; a
            // tab at 600 px in a 900 px strip scrolls to 300. An out-of-range position leaves all
            // tabs unselected and causes no scroll.
            smoothScrollTo(tab.getLeft() - getWidth() / 3, 0);
        }
    }
}
