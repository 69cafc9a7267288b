/*
 * A ListView with a pull-down header and a load-more footer, both reporting to an
 * IXListViewListener. Dragging down at the top grows the header by the finger movement divided by
 * 1.8. Releasing past the 60dp trigger height starts a refresh, which holds the header at that
 * height until stopRefresh. Dragging up at the last row, or tapping the footer, starts a load when
 * loading is enabled, and it lasts until stopLoadMore. The footer is added on the first
 * setAdapter.
 */
package com.belnemex.hnzyydx.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * 下拉刷新(头部显示上次刷新时间), 上拉或点击底部加载更多的ListView
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so 180 px of pull grows the header by 100 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private TextView mFooterView;
    private boolean mFooterAdded;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no position is being tracked; it is reset at the end of each gesture and set again
     * on the next move if the down event was missed.
     */
    private float mLastY = -1;
    /**
     * Upward distance dragged while the last row is visible, summed over one gesture.
     */
    private float mPullUp;
    private int mHeaderHeight;
    private final int mTriggerHeight;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp, which is 180 pixels at density 3; it is both the refresh trigger and the header
        // height kept during a refresh.
        mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderTime = new TextView(context);
        mHeaderView.addView(mHeaderHint);
        mHeaderView.addView(mHeaderTime);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // The header is added as non-selectable and sits at position 0, the position onTouchEvent
        // checks through getFirstVisiblePosition.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, mTriggerHeight / 4, 0, mTriggerHeight / 4);
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
        mFooterView.setVisibility(GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!mFooterAdded) {
            mFooterAdded = true;
            // The footer is added only once, even if setAdapter is called again, and stays hidden
            // until setPullLoadEnable(true).
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
        // Disabling also clears the loading flag, so a later enable can start a new load.
        if (!enable) {
            mLoading = false;
        }
    }

    public void setRefreshTime(String time) {
        // Null clears the time line; otherwise the label and the time are joined with a space.
        mHeaderTime.setText(time == null ? "" : getContext().getString(R.string.xlistview_header_last_time) + " " + time);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // Prevents a second load before stopLoadMore, and prevents loading while disabled or
        // without a listener.
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooterView.setText(R.string.is_loading);
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        // mHeaderHeight keeps the real value down to 0, while the layout height never goes below 1
        // pixel.
        mHeaderView.getLayoutParams().height = Math.max(1, mHeaderHeight);
        mHeaderView.requestLayout();
        if (!mRefreshing) {
            // Outside a refresh, the hint shows the ready text only while the header is taller
            // than the trigger.
            mHeaderHint.setText(mHeaderHeight > mTriggerHeight ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, a downward move or any move while the header is open resizes the
                // header and consumes the event so the list does not scroll. A header of 90 with
                // deltaY -36 shrinks to 70.
                if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (mHeaderHeight + deltaY / OFFSET_RADIO));
                    return true;
                }
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // deltaY is negative when the finger moves up, so subtracting it adds the
                    // distance.
                    mPullUp -= deltaY;
                }
                break;
            default:
                // Up, cancel and every other action end the gesture here.
                mLastY = -1;
                if (mHeaderHeight > 0) {
                    // With a 180 px trigger, a release at 200 starts a refresh and snaps the
                    // header to 180. A release at 150 collapses it to 0, or keeps it at 180 if a
                    // refresh is already running.
                    if (mHeaderHeight > mTriggerHeight && !mRefreshing && mListener != null) {
                        mRefreshing = true;
                        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mTriggerHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(mRefreshing ? mTriggerHeight : 0);
                    }
                } else if (mPullUp > mTriggerHeight / OFFSET_RADIO) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // Every event reaches ListView except the header moves consumed above.
        return super.onTouchEvent(ev);
    }
}
