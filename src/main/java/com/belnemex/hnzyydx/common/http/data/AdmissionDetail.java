/*
 * Gson data class for one student's admission task. AdmissionDetailData is the JsonData response
 * type that carries it, as returned by queryAdmissionDetail.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

/**
 * 一个学生的一项迎新任务
 */
public class AdmissionDetail {

    @Expose
    public String taskName;

    /** 姓名 */
    @Expose
    public String fullName;

    /** 考号 */
    @Expose
    public String testNo;

    /** 身份证号 */
    @Expose
    public String idCard;

    /** 院系 */
    @Expose
    public String majors;

    @Expose
    public String className;

    /** 0:未完成, 1:已完成 */
    @Expose
    public int status;

    public static class AdmissionDetailData extends JsonData<AdmissionDetail> {
    }
}
