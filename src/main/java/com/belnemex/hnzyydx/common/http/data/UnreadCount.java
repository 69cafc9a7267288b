/*
 * Gson model of unread counters per section, returned as data of UnreadCountData.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

public class UnreadCount {

    /**
     * Like the other counters, this stays 0 when the reply omits its key.
     */
    @Expose
    public int article;
    /**
     * 教务通知未读数
     */
    @Expose
    public int bulletin;
    /**
     * 联系人未读数
     */
    @Expose
    public int contact;
    /**
     * 主题未读数
     */
    @Expose
    public int topic;

    public static class UnreadCountData extends JsonData<UnreadCount> {
    }
}
