/*
 * Gson model of a posted topic with author, images, counters and flags; replies arrive either as
 * TopicListData for a paged TopicList or as TopicDetailData for a single Topic. Being
 * Serializable, an instance can also pass through Java serialization, which then serializes each
 * ImagePath in images as well.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 *
 * 各种评论
 */
public class Topic implements Serializable {

    /**
     * Fixed explicitly so the stream version id does not shift when fields are added or removed;
     * changing it makes previously serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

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
     * userId
     */
    @Expose
    public String userId;

    @Expose
    public String facultiesId;

    @Expose
    public String facultiesName;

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

    /** 缩略图 */
    @Expose
    public String thumbnail;

    /** 是匿名 */
    @Expose
    public int isAnonym;

    /** 昵称 */
    @Expose
    public String nickName;

    /** 点赞数 */
    @Expose
    public String praise;

    /** 评论数 */
    @Expose
    public int commentNum;


    /** 差评数 */
    @Expose
    public int badNum;

    /** 好评数 */
    @Expose
    public int goodNum;

    /** 置顶标识 */
    @Expose
    public int isTop;

    /** 性别  */
    @Expose
    public String sex;

    /** 收藏id */
    @Expose
    public String collectId;




    public static class TopicListData  extends JsonData<TopicList> {
    }

    /**
     * Wraps a single Topic as data.
     */
    public static class TopicDetailData extends JsonData<Topic>  {

    }

    public static class TopicList extends JsonDataList<Topic> {
    }



}
