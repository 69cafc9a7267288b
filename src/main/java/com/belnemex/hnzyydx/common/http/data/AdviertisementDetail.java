/*
 * A home-page advertisement as sent by the server; AdviertisementListData wraps the list returned
 * by queryAdviertisement.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

/**
 * 首页广告
 */
public class AdviertisementDetail {

    /**
     * Identifies the ad; how the ad opens is decided by adType, not by this id.
     */
    @Expose
    public String id;

    /** 广告名称 */
    @Expose
    public String name;

    /** 不同分辨率的图片 */
    @Expose
    public String imageUrl1;

    @Expose
    public String imageUrl2;

    @Expose
    public String imageUrl3;

    /** 网页地址(adType 1)或者Activity类名(adType 2) */
    @Expose
    public String gotoUrl;

    /** 1:网页, 2:应用内页面 */
    @Expose
    public int adType;

    public static class AdviertisementListData extends JsonData<AdviertisementList> {
    }

    public static class AdviertisementList extends JsonDataList<AdviertisementDetail> {
    }
}
