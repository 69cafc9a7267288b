/*
 * Paged payload: a count field beside the item list.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class JsonDataList<T> {

    @Expose
    public int count;

    @Expose
    public List<T> data;
}
