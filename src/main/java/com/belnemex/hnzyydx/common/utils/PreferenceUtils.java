/*
 * Each method opens the named private SharedPreferences file on every call and then reads one
 * string, writes one string or clears the whole file.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;

/**
 * SharedPreferences的读写
 */
public class PreferenceUtils {

    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        // commit writes synchronously, so the value has been stored when this returns.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void removeAll(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
