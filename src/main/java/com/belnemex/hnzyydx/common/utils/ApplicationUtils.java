/*
 * Reads version information about installed packages through PackageManager and hands apk files to
 * the system installer. Every lookup goes through getPackageInfo, which turns a missing package
 * into null. Callers therefore get an empty name, code 0 or false instead of an exception.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ApplicationUtils {

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // versionCode is deprecated on newer platforms, hence the suppression; code 0 here means
        // the package is not installed.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isInastalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** 交给系统安装程序安装apk */
    public static void installApp(Context context, String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
        // NEW_TASK lets the activity start even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
