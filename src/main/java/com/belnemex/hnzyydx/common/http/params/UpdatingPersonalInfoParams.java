/*
 * Builds the fields for updatePersonalInfo. Several setters use server keys that differ from their
 * own names, and the key, not the setter name, is what the server receives.
 */
package com.belnemex.hnzyydx.common.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 修改个人信息的参数, 只提交设置过的项
 */
public class UpdatingPersonalInfoParams extends RequestParams {

    public void setLogo(String value) {
        put("logoPath", value);
    }

    public void setPhone(String value) {
        put("phone", value);
    }

    /**
     * Stored under urgencyPhone.
     */
    public void setEmergencyPhone(String value) {
        put("urgencyPhone", value);
    }

    public void setEmail(String value) {
        put("email", value);
    }

    /**
     * Stored under qq.
     */
    public void setQQAccount(String value) {
        put("qq", value);
    }

    /**
     * Height and weight are sent exactly as the strings given.
     */
    public void setHeight(String value) {
        put("height", value);
    }

    public void setWeight(String value) {
        put("weight", value);
    }

    /**
     * Stored under sizeCode.
     */
    public void setClothsize(String value) {
        put("sizeCode", value);
    }

    public void setNickName(String value) {
        put("nickName", value);
    }

    public void setDescription(String value) {
        put("description", value);
    }
}
