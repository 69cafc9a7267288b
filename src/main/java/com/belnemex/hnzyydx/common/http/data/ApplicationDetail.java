/*
 * Latest version information the server reports for a package. versionCode is an int, directly
 * comparable with the installed code from ApplicationUtils.getVersionCode.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

/**
 * 服务器上最新的应用版本
 */
public class ApplicationDetail {

    /** 包名 */
    @Expose
    public String pkgName;

    /** 应用名称 */
    @Expose
    public String appName;

    /** 版本号 */
    @Expose
    public int versionCode;

    /** 版本名称 */
    @Expose
    public String versionName;

    /** 更新说明 */
    @Expose
    public String description;

    public static class ApplicationData extends JsonData<ApplicationDetail> {
    }
}
