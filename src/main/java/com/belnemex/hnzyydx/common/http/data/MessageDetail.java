/*
 * Gson model of one message, shared by the single-message reply MessageDetailData and the paged
 * MessageListData, whose data holds a MessageList of these entries.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

public class MessageDetail {

    /**
     * 数据库id
     */
    @Expose
    public String dataId;

    @Expose
    public String content;

    @Expose
    public String status;

    @Expose
    public String sendTime;

    /** 发送人ID */
    @Expose
    public String senderId;

    /** 接收人Id */
    @Expose
    public String receiverId;

    @Expose
    public String receiverName;

    @Expose
    public String contactId;

    @Expose
    public String senderName;

    /** 接收用户 */
    @Expose
    public String receiveUserId;

    @Expose
    public String logoPath;

    /**
     * flag: 标识默认的消息, 系统创建的
     */
    @Expose
    public int flag;

    /**
     * 信息来源
     * 0:普通消息
     * 1:评论回复
     * 2:标签
     * 3:收藏
     */
    @Expose
    public int source;

    public String messageId;

    /**
     * Wraps one MessageDetail as data.
     */
    public static class MessageDetailData extends JsonData<MessageDetail> {
    }


    public static class MessageListData extends JsonData<MessageList> {
    }

    public static class MessageList extends JsonDataList<MessageDetail> {
    }


}
