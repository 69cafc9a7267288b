/*
 * Builds the filter, sort and paging fields for queryAllTopic; integers are sent as decimal
 * strings, so setPage(2) stores "2".
 */
package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 话题列表的查询参数
 */
public class QueryingTopicParams extends RequestParams {

    public void setFacultiesId(String value) {
        put("facultiesId", value);
    }

    public void setSex(String value) {
        put("sex", value);
    }

    public void setSortRule(String value) {
        put("sortRule", value);
    }

    public void setPage(int value) {
        put("page", String.valueOf(value));
    }

    /**
     * Unlike the other list params, this setter is named setRows, but the key is still rows.
     */
    public void setRows(int value) {
        put("rows", String.valueOf(value));
    }
}
