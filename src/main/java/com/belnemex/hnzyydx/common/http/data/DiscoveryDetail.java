/*
 * An article summary in a discovery list, with hit and comment counts. It is Serializable, so a
 * whole item can pass through Java serialization, and DiscoveryList holds a page of them.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 校园发现/学校简介的文章
 */
public class DiscoveryDetail implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    public String id;

    /** 标题 */
    @Expose
    public String title;

    @Expose
    public String subTitle;

    /** 缩略图 */
    @Expose
    public String thumbnail;

    @Expose
    public String updateTime;

    /** 作者 */
    @Expose
    public String author;

    /** 阅读数 */
    @Expose
    public int hits;

    /** 评论数 */
    @Expose
    public int commentCount;

    public static class DiscoveryListData extends JsonData<DiscoveryList> {
    }

    public static class DiscoveryList extends JsonDataList<DiscoveryDetail> {
    }
}
