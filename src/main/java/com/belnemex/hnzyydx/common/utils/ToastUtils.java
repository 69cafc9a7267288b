/*
 * Keeps one toast at a time in a static field and cancels the previous toast before making and
 * showing a new one.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只显示一个提示, 新的提示替换旧的
 */
public class ToastUtils {

    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        cancelToast();
        // The application context is used so that the static field does not keep an activity
        // alive.
        sToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
