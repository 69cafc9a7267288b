/*
 * Groups string checks: null or empty tests, null-to-empty conversion, regex matches for mobile
 * numbers and email addresses, and detection of characters outside the Basic Multilingual Plane.
 * Both regex checks return false for null.
 */
package com.belnemex.hnzyydx.common.utils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * The number must be eleven digits: a 1, then a digit from 3 to 9, then nine more digits. For
     * example, "13812345678" matches and "12812345678" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** null变为空字符串 */
    public static String getLegalString(String text) {
        return text == null ? "" : text;
    }

    /** 11位手机号码 */
    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * 是否含有系统输入法的表情(基本平面以外的字符), 服务器不能保存它们;
     * 应用自己的表情以"[$ee_N$]"标记, 不算在内.
     */
    public static boolean isIncludeExpression(String text) {
        // Any surrogate char, whether high or low, returns true, so a lone surrogate counts as
        // well.
        for (int i = 0; i < text.length(); i++) {
            if (Character.isSurrogate(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
