/*
 * Reformats date strings between two SimpleDateFormat patterns in the default locale. A new pair
 * of formatters is created on each call, so no formatter is shared between threads.
 */
package com.belnemex.hnzyydx.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /** 把日期从一种格式转为另一种; 不能解析时原样返回 */
    public static String getDateTrans(String fromPattern, String toPattern, String date) {
        try {
            return new SimpleDateFormat(toPattern, Locale.getDefault())
                    .format(new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
