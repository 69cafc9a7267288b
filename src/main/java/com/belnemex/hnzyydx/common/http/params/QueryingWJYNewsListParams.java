/*
 * Builds the category and paging fields for queryNewsList, sending page and row counts as decimal
 * strings.
 */
package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 新闻列表的查询参数
 */
public class QueryingWJYNewsListParams extends RequestParams {

    public void setCategoryCode(String value) {
        put("categoryCode", value);
    }

    public void setPage(int value) {
        put("page", String.valueOf(value));
    }

    /**
     * setRow stores its value under the plural key rows.
     */
    public void setRow(int value) {
        put("rows", String.valueOf(value));
    }
}
