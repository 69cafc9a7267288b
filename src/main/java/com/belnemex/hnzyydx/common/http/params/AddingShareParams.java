package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 分享记录的参数
 */
public class AddingShareParams extends RequestParams {
}
