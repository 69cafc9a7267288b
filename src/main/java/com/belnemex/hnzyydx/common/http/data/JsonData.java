/*
 * Gson envelope for server replies, holding the payload under data beside the result code,
 * message, status flag and request time.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonData<T> {

    /**
     * 数据
     */
    @Expose
    @SerializedName("data")
    public T mData;

    /**
     * 错误码
     */
    @Expose
    @SerializedName("resultCode")
    public int mResultCode;

    /**
     * 错误信息
     */
    @Expose
    @SerializedName("resultMsg")
    public String mResultMsg;

    /**
     * 异常码
     */
    @Expose
    @SerializedName("statusCode")
    public boolean mStatusCode;


    /**
     * 请求时间
     */
    @Expose
    @SerializedName("requestTime")
    public String mRequestTime;


    /**
     * A concrete subclass keeps String visible to Gson as the type argument, which erasure drops
     * from JsonData.class.
     */
    public static class StringData extends JsonData<String> {
    }
}
