/*
 * A FrameLayout that holds a ViewPager and a row of dot indicators in its bottom-right corner.
 * When there are at least two pages it advances one page every four seconds. The adapter serves a
 * list of prebuilt views, and notifyDataSetChanged swaps that list, resetting the current page
 * when it no longer exists. After each adapter or list change the dots are rebuilt and the timer
 * is restarted. Page-change events update the dots and are forwarded to the optional listener. The
 * timer stops on detach and restarts on attach.
 */
package com.belnemex.hnzyydx.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 带页面圆点的ViewPager, 多于一页时自动轮播
 */
public class CustomViewPager extends FrameLayout {

    /**
     * Mirrors ViewPager's page-change callbacks, so callers can listen without replacing the
     * internal listener that keeps the dots current.
     */
    public interface CustomOnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    /**
     * Serves one prebuilt view per page, and each view is also its own page key.
     */
    public static class CustomerViewPagerAdapter extends PagerAdapter {

        private List<View> mViews;

        public CustomerViewPagerAdapter(List<View> views) {
            // A null list becomes an empty one; setViews stores its argument as given, so callers
            // must pass a non-null list there.
            mViews = views == null ? new ArrayList<View>() : views;
        }

        void setViews(List<View> views) {
            mViews = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // Because getItemPosition forces pages to be rebuilt, a view can still be attached to
            // a container. Adding a view that already has a parent throws, so it is detached
            // first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page after
            // notifyDataSetChanged, so a replaced list is always shown.
            return POSITION_NONE;
        }
    }

    /**
     * Milliseconds between automatic page advances.
     */
    private static final long SLIDE_INTERVAL = 4000;

    private final ViewPager mViewPager;
    private final LinearLayout mDots;
    private CustomerViewPagerAdapter mAdapter;
    private CustomOnPageChangeListener mListener;

    private final Runnable mSlider = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 1) {
                // Wraps from the last page to the first; with 3 pages, index 2 moves to 0. The
                // runnable reschedules itself, so it keeps running until its callbacks are
                // removed.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mAdapter.getCount(), true);
            }
            scheduleSlide();
        }
    };

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        // These margins are raw pixels and are not scaled by density.
        dotsParams.setMargins(0, 0, 16, 12);
        addView(mDots, dotsParams);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The dots are rebuilt on every selection so that the highlighted dot follows the
                // current page.
                updateDots();
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(CustomerViewPagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        updateDots();
        // Restarting the timer makes the first automatic advance come a full interval after the
        // adapter is set.
        scheduleSlide();
    }

    public void notifyDataSetChanged(List<View> views) {
        if (mAdapter == null) {
            // The first call creates the adapter through setAdapter, which already updates the
            // dots and the timer.
            setAdapter(new CustomerViewPagerAdapter(views));
            return;
        }
        mAdapter.setViews(views);
        // Shrinking the list can leave the current index past the end. For example, on page 4 with
        // a new list of 3 views, the pager jumps to page 0 without animation.
        if (mViewPager.getCurrentItem() >= views.size()) {
            mViewPager.setCurrentItem(0, false);
        }
        updateDots();
        scheduleSlide();
    }

    public void setOnPageChangeListener(CustomOnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentPageIndex() {
        return mViewPager.getCurrentItem();
    }

    private void scheduleSlide() {
        // Removing the callback first keeps at most one slide pending, so repeated calls do not
        // stack timers; with fewer than two pages nothing is posted.
        removeCallbacks(mSlider);
        if (mAdapter != null && mAdapter.getCount() > 1) {
            postDelayed(mSlider, SLIDE_INTERVAL);
        }
    }

    private void updateDots() {
        mDots.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Zero or one page shows no dots.
        if (count < 2) {
            return;
        }
        // Dots are 8dp wide and spaced 4dp apart. The current page's dot is opaque white and the
        // others are half-transparent white.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == mViewPager.getCurrentItem() ? 0xffffffff : 0x80ffffff);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            mDots.addView(dot, params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-rescheduling runnable while the view is detached; onAttachedToWindow
        // starts it again.
        removeCallbacks(mSlider);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleSlide();
    }
}
