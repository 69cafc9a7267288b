/*
 * Two-level comment data: Comment extends CommentReply with the author's logo path and a list of
 * replies. CommentList holds Comments, so a page of comments is a list of threads one reply level
 * deep.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 评论的回复; Comment是评论本身, 带着它的回复
 */
public class CommentReply {

    @Expose
    public String id;

    /** 发表人 */
    @Expose
    public String userId;

    @Expose
    public String nickName;

    /** 被回复的人 */
    @Expose
    public String replyNickName;

    @Expose
    public String content;

    @Expose
    public String insertTime;

    public static class Comment extends CommentReply {

        /** 头像 */
        @Expose
        public String logoPath;

        @Expose
        public List<CommentReply> replys;
    }

    public static class CommentData extends JsonData<CommentList> {
    }

    public static class CommentList extends JsonDataList<Comment> {
    }
}
