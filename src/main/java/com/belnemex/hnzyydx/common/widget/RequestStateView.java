/*
 * A centred progress bar and message that stand in for a content view while data is loading or
 * unavailable. Each show method sets the progress visibility, the message and whether a tap
 * retries, then hides the content view and shows itself; showSuccessfulStatus does the reverse.
 * The content view is found by id among the ancestors, so setContentViewId must be called before
 * state changes can affect it. The view starts hidden.
 */
package com.belnemex.hnzyydx.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnemex.hnzyydx.R;

/**
 * 请求状态: 请求中, 成功(显示内容view), 失败(点击重试), 没有数据, 没有网络(点击重试).
 * 内容view由setContentViewId指定, 在同一个界面中查找.
 */
public class RequestStateView extends LinearLayout {

    public interface OnRetryListener {
        void onClick();
    }

    private ProgressBar mProgressBar;
    private TextView mStateText;
    private int mContentViewId;
    private String mRequestText;
    private OnRetryListener mOnRetryListener;
    /**
     * True only from showNetWorkStatus until the next state change, so callers can tell whether
     * the no-network message is showing.
     */
    private boolean mShowNetworkState;
    /**
     * Set for the failure and no-network states; a tap calls the retry listener only while this is
     * true.
     */
    private boolean mRetry;

    public RequestStateView(Context context) {
        this(context, null);
    }

    public RequestStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mStateText = new TextView(context);
        mStateText.setGravity(Gravity.CENTER);
        // This padding is in raw pixels.
        mStateText.setPadding(0, 20, 0, 20);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mStateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The default loading message; setRequestText replaces it for later showRequestStatus
        // calls.
        mRequestText = context.getString(R.string.quering_data);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetry && mOnRetryListener != null) {
                    mOnRetryListener.onClick();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setContentViewId(int viewId) {
        mContentViewId = viewId;
    }

    public void setRequestText(String text) {
        mRequestText = text;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public boolean isShowNetworkState() {
        return mShowNetworkState;
    }

    public void showRequestStatus() {
        show(true, mRequestText, false);
    }

    public void showSuccessfulStatus() {
        mShowNetworkState = false;
        setVisibility(GONE);
        setContentVisibility(VISIBLE);
    }

    public void showFailedStatus() {
        show(false, getContext().getString(R.string.query_failed), true);
    }

    public void showNothingStatus() {
        show(false, getContext().getString(R.string.no_data_queryed), false);
    }

    public void showNetWorkStatus() {
        show(false, getContext().getString(R.string.no_net), true);
        // The flag is set after show because show clears it for every state.
        mShowNetworkState = true;
    }

    private void show(boolean requesting, String text, boolean retry) {
        mShowNetworkState = false;
        mProgressBar.setVisibility(requesting ? VISIBLE : GONE);
        mStateText.setText(text);
        mRetry = retry;
        setContentVisibility(GONE);
        setVisibility(VISIBLE);
    }

    private void setContentVisibility(int visibility) {
        View content = findContentView();
        if (content != null) {
            content.setVisibility(visibility);
        }
    }

    private View findContentView() {
        // A zero id means there is no content view, so the content's visibility is never changed.
        if (mContentViewId == 0) {
            return null;
        }
        ViewParent parent = getParent();
        while (parent instanceof View) {
            // Each ancestor's subtree is searched in turn, starting from the direct parent, and
            // the first match is returned. The search stops when the parent is no longer a View.
            View content = ((View) parent).findViewById(mContentViewId);
            if (content != null) {
                return content;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
