/*
 * Gson model of a news list entry with title, category, publish and update times and a thumbnail,
 * read through NewsListData, whose data is a NewsList of these entries.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

public class NewsDetail {

    /**
     * id
     */
    @Expose
    public String id;

    /**
     * 标题
     */
    @Expose
    public String title;

    /**
     * subTitle
     */
    @Expose
    public String subTitle;

    /**
     * categoryCode
     */
    @Expose
    public String categoryCode;

    /**
     * categoryName
     */
    @Expose
    public String categoryName;

    /**
     * typeName
     */
    @Expose
    public String typeName;

    /**
     * publishTime
     */
    @Expose
    public String publishTime;

    /**
     * 缩略图
     */
    @Expose
    public String thumbnail;

    /**
     * updateTime
     */
    @Expose
    public String updateTime;



    /**
     * Concrete envelope so Gson resolves data to NewsList instead of an erased T.
     */
    public static class NewsListData extends JsonData<NewsList> {
    }

    public static class NewsList extends JsonDataList<NewsDetail> {
    }
}
