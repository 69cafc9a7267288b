/*
 * Reads screen metrics from the context's display metrics. It also returns view sizes, falling
 * back to a measurement when the view has not been laid out yet.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;
import android.view.View;

public class DensityUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** view的宽度; 还没有布局时按内容测量 */
    public static int getMeasurWidth(View view) {
        // A width of 0 means there has been no layout pass yet, so the view is measured with no
        // size limit and that measured width is returned.
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        measure(view);
        return view.getMeasuredWidth();
    }

    public static int getMeasurHeigt(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        measure(view);
        return view.getMeasuredHeight();
    }

    private static void measure(View view) {
        // UNSPECIFIED with size 0 puts no limit on the view in either direction.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }
}
