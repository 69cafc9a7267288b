/*
 * One admission task with its place and completion state. AdmissionMatterList collects these
 * tasks, and AdmissionMatterData is the response type returned by both admission-matter queries.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

/**
 * 迎新任务
 */
public class AdmissionMatter {

    @Expose
    public String id;

    /** 任务名称 */
    @Expose
    public String matterName;

    /** 办理地点 */
    @Expose
    public String address;

    /** 0:未完成, 1:已完成 */
    @Expose
    public int status;

    public static class AdmissionMatterData extends JsonData<AdmissionMatterList> {
    }

    public static class AdmissionMatterList extends JsonDataList<AdmissionMatter> {
    }
}
