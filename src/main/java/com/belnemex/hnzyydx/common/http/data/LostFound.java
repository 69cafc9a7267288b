/*
 * Gson model of a lost-and-found post, read from replies through LostFoundListData, whose data is
 * a LostFoundList holding count and a list of LostFound.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LostFound {

    /**
     * id
     */
    @Expose
    public String id;

    /**
     * 内容
     */
    @Expose
    public String content;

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
     * contactName
     */
    @Expose
    public String contactName;

    /**
     * contactPhone
     */
    @Expose
    public String contactPhone;

    /**
     * 封面图片
     */
    @Expose
    public String logoPath;

    /**
     * insertTime
     */
    @Expose
    public String insertTime;

    /**
     * 图片列表
     */
    @Expose
    public List<ImagePath> images;

    /**
     * 丢失类型(0:丢失，10:找到)
     */
    @Expose
    public int lostType;


    @Expose
    public String userId;


    /**
     * Concrete envelope type passed to Gson so data resolves to LostFoundList rather than an
     * erased T.
     */
    public static class LostFoundListData extends JsonData<LostFoundList> {
    }

    /**
     * Fixes the list element type to LostFound so each entry in data is built as this class.
     */
    public static class LostFoundList extends JsonDataList<LostFound> {
    }
}
