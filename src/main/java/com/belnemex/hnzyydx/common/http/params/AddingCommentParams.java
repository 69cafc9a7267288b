/*
 * Fills the form fields for an article comment. Each setter writes one key, and the two boolean
 * setters send "1" or "0".
 */
package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 文章评论的参数
 */
public class AddingCommentParams extends RequestParams {

    public void setArticleId(String value) {
        put("articleId", value);
    }

    public void setContent(String value) {
        put("content", value);
    }

    public void setReplyUserId(String value) {
        put("replyUserId", value);
    }

    public void setCommentId(String value) {
        put("commentId", value);
    }

    public void setRetry(boolean value) {
        put("retry", value ? "1" : "0");
    }

    /**
     * uniqueId is sent as given; nothing in this class generates it.
     */
    public void setUniqueId(String value) {
        put("uniqueId", value);
    }

    public void setAnonym(boolean value) {
        put("isAnonym", value ? "1" : "0");
    }
}
