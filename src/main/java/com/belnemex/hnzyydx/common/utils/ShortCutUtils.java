/*
 * Asks the home launcher to add a desktop shortcut. It broadcasts the launcher's install action,
 * carrying the shortcut name, an icon resource from this application and the intent that the
 * shortcut will launch.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;
import android.content.Intent;

public class ShortCutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** 请求桌面添加一个快捷方式 */
    @SuppressWarnings("deprecation")
    public static void addShortCut(Context context, String name, int iconResId, Intent intent) {
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        // The broadcast returns no result, so the caller cannot tell whether a launcher added the
        // shortcut.
        context.sendBroadcast(shortcut);
    }
}
