/*
 * One dictionary entry, a code with its name; CategoryList holds the entries returned by
 * queryDictionary.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

/**
 * 数据字典的一项
 */
public class Category {

    @Expose
    public String code;

    @Expose
    public String name;

    public static class CategoryListData extends JsonData<CategoryList> {
    }

    public static class CategoryList extends JsonDataList<Category> {
    }
}
