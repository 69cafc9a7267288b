/*
 * Builds the request for commentTopic. Each setter writes one form field whose key matches its own
 * name, so setTopicId writes topicId.
 */
package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 话题评论的参数; 回复一条评论时带上评论id和被回复的人
 */
public class CommentingTopicParams extends RequestParams {

    public void setTopicId(String value) {
        put("topicId", value);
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
}
