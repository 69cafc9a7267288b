/*
 * A FrameLayout side menu in which the first child is the menu and the last child is the main
 * page. The page slides right by three quarters of the width to uncover the menu, animating
 * translationX over 250 ms. Touches are intercepted either when a tap lands on the open page,
 * which closes the menu, or when a mostly horizontal move passes the touch slop outside ignored
 * views. onTouchEvent then drags the page between 0 and the menu width and settles it open or
 * closed on release.
 */
package com.belnemex.hnzyydx.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单: 第一个子view是菜单, 第二个是主页. 打开时主页向右滑开露出菜单, 点击主页关闭.
 * 在忽略的view(如ViewPager)上开始的滑动不拖动菜单.
 */
public class SliderHodler extends FrameLayout {

    private static final float MENU_SCALE = 0.75f;
    private static final int DURATION = 250;

    /**
     * Public and set by the open and close methods; it holds the target state even while an
     * animation is still running.
     */
    public boolean mIsOpen;

    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SliderHodler(Context context) {
        this(context, null);
    }

    public SliderHodler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getContent() {
        // The main page is the last child, which FrameLayout draws on top of the menu.
        return getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth() {
        // A 1080-pixel-wide layout gives an 810-pixel menu.
        return (int) (getMeasuredWidth() * MENU_SCALE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are first measured normally; then the menu is measured again at the exact
        // menu width and the full height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 菜单只占主页滑开后露出的部分
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void toggle() {
        if (mIsOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void openMenu() {
        mIsOpen = true;
        getContent().animate().translationX(getMenuWidth()).setDuration(DURATION);
    }

    public void closeMenu() {
        mIsOpen = false;
        getContent().animate().translationX(0).setDuration(DURATION);
    }

    public void closeMenuImmediately() {
        mIsOpen = false;
        // The running animation is cancelled first, or it would keep moving the page after the
        // translation is reset.
        getContent().animate().cancel();
        getContent().setTranslationX(0);
    }

    public void addIgnoredView(View view) {
        // A view that is already in the list is not added again.
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : mIgnoredViews) {
            // Hidden views and views with no visible area are skipped; the event's raw position is
            // tested against each view's global visible rectangle.
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnContent(MotionEvent ev) {
        // The page's left edge sits at its translationX. With the menu open at 810 px, a tap at
        // x=900 is on the page.
        return ev.getX() >= getContent().getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                // mDragging is reset at the start of each new gesture.
                mDragging = false;
                // 打开时点到主页: 由onTouchEvent关闭菜单
                return mIsOpen && isOnContent(ev);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A drag starts only when the horizontal movement exceeds both the touch slop and
                // the vertical movement, and the current point is outside every ignored view, so
                // vertical scrolling in children keeps working.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && !isInIgnoredView(ev)) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return false;
        }
    }

    private void startDrag(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        // Records where the page was at touch down, so the drag adds finger movement to that
        // position instead of jumping.
        mStartTranslation = getContent().getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the down event, so this layout handles the whole
                // gesture.
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The translation is clamped between 0 (closed) and the menu width (open); a
                    // start of 0 with dx 1000 and an 810 px menu gives 810.
                    getContent().setTranslationX(Math.max(0, Math.min(getMenuWidth(), mStartTranslation + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A release past half the menu width opens the menu and anything less closes
                    // it; with an 810 px menu, 500 opens and 400 closes.
                    if (getContent().getTranslationX() > getMenuWidth() / 2f) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                } else if (mIsOpen) {
                    closeMenu();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
