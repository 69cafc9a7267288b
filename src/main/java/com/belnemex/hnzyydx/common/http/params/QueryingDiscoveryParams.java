/*
 * Builds the query for queryDiscoveryList; page numbers and row counts are sent as decimal
 * strings.
 */
package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 文章列表的查询参数
 */
public class QueryingDiscoveryParams extends RequestParams {

    /**
     * The server key is typeCode, not categoryCode.
     */
    public void setCategoryCode(String value) {
        put("typeCode", value);
    }

    public void setPage(int value) {
        put("page", String.valueOf(value));
    }

    public void setRow(int value) {
        put("rows", String.valueOf(value));
    }
}
