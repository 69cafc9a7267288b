/*
 * Reports whether any installed activity resolves the given intent, so a caller can check before
 * starting it.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;
import android.content.Intent;

public class IntentChecker {

    /** 是否有程序能处理这个intent */
    public static boolean isAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
