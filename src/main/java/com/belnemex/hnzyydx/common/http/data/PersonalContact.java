/*
 * Gson model of one contact with name, first character, phones and photo path, received through
 * PersonalContactData, whose data is a PersonalContactList holding count and the entries.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

public class PersonalContact {

    /**
     * 联系人id
     */
    @Expose
    public String id;

    @Expose
    public String userId;

    /**
     * @Fields ownId 用户自己关联的联系人Id
     */
    @Expose
    public String ownId;

    /**
     * 联系人名字
     */
    @Expose
    public String name;

    /**
     * @Fields nameFirst 名字首字,用户联系人查询,需求要求搜索首字
     */
    @Expose
    public String nameFirst;

    /**
     * 联系人电话
     */
    @Expose
    public String phone;

    /**
     * @Fields phoneHome描述:住宅电话
     */
    @Expose
    public String phoneHome;

    /**
     * @Fields phoneOffice描述:办公电话
     */
    @Expose
    public String phoneOffice;


    @Expose
    public String logoPath;

    /** 用户类型(0:学生，10:教职工) */
    @Expose
    public String userType;

    /** 标志位(0:自定义联系人,10:同学录) */
    @Expose
    public int flag;


    /**
     * Despite its name, data here is the paged PersonalContactList, not a single contact.
     */
    public static class PersonalContactData extends JsonData<PersonalContactList> {
    }

    public static class PersonalContactList extends JsonDataList<PersonalContact> {
    }
}
