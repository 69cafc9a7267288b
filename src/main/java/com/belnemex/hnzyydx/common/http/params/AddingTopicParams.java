package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 发表话题的参数
 */
public class AddingTopicParams extends RequestParams {
}
