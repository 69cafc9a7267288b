/*
 * True only when the external storage state is exactly mounted; a read-only mount counts as
 * absent.
 */
package com.belnemex.hnzyydx.common.utils;

import android.os.Environment;

public class SdCardUtils {

    /** 外部存储是否可用 */
    public static boolean exist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
