/*
 * Gson model of a semester, delivered as a list in SemesterData.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

public class SemesterDetail {

    @Expose
    public String semesterCode;

    @Expose
    public String name;

    /**
     * Typed int, so Gson needs a JSON number here, not true or false.
     */
    @Expose
    public int isCurrent;

    public static class SemesterData extends JsonData<SemesterDetailList> {
    }

    public static class SemesterDetailList extends JsonDataList<SemesterDetail> {
    }

}
