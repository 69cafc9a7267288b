/*
 * Stores login details as separate strings in the "login" preferences file. The saved login result
 * is read back as a LoginResultDetail through GsonUtils. A full save writes the account, password
 * and department before the login JSON, and logging out removes everything except the account.
 * deleteOpeningDay clears a separate file.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;

import com.belnemex.hnzyydx.common.http.data.LoginResultDetail;

/**
 * 本地保存的登录信息: 文件"login", 帐号"account", 密码"password", 部门"deptId",
 * 登录返回的用户信息"loginInformation"(json)
 */
public class UserInfomationManager {

    private static final String FILE = "login";

    public static void saveLoginInfo(Context context, String loginInfoJson) {
        PreferenceUtils.putString(context, FILE, "loginInformation", loginInfoJson);
    }

    public static void saveUserInfomation(Context context, String account, String password, String deptId,
                                          String loginInfoJson) {
        // Each putString opens the file and commits on its own, so a full save makes four separate
        // synchronous writes.
        PreferenceUtils.putString(context, FILE, "account", account);
        PreferenceUtils.putString(context, FILE, "password", password);
        PreferenceUtils.putString(context, FILE, "deptId", deptId);
        saveLoginInfo(context, loginInfoJson);
    }

    /** 退出登录: 去掉密码和用户信息, 保留帐号以便下次登录时填好 */
    public static void deleteUserInfomation(Context context) {
        // Removes three keys in a single commit and leaves "account" in place.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove("password").remove("deptId")
                .remove("loginInformation").commit();
    }

    /** 去掉登录后缓存的开学日期 */
    public static void deleteOpeningDay(Context context) {
        PreferenceUtils.removeAll(context, "openingDay");
    }

    public static LoginResultDetail loadLocalInfomation(Context context) {
        // A missing entry gives null through the null default, and malformed JSON also gives null
        // from GsonUtils, so callers must check the result.
        return GsonUtils.parseJson(PreferenceUtils.getString(context, FILE, "loginInformation", null),
                LoginResultDetail.class);
    }
}
