package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 登录后返回的用户信息
 *
 */
public class LoginResultDetail {

    /** 用户唯一标识 */
    @Expose
    public String userId;

    /** 用户名 */
    @Expose
    public String userName;

    /** 姓名 */
    @Expose
    public String name;

    /** 昵称 */
    @Expose
    public String nickName;

    /** 电话 */
    @Expose
    public String phone;

    /** 描述 */
    @Expose
    public String description;

    /** 图片路径 */
    @Expose
    public String logoPath;

    /** 邮箱 */
    @Expose
    public String email;

    /** QQ */
    @Expose
    public String qq;

    /** 用户类型(0:学生,10:教职工) */
    @Expose
    public String userType;

    /** 身高 */
    @Expose
    public String height;

    /** 体重 */
    @Expose
    public String weight;

    /** 尺码code */
    @Expose
    public String sizeCode;

    /** 尺码名称 */
    @Expose
    public String sizeName;

    /** 应急电话 */
    @Expose
    public String urgencyPhone;

    /** 考号 */
    @Expose
    public String testNo;

    /** 用户拥有的部门 */
    @Expose
    public List<String> depts;


    /**
     * 登陆后返回的结果data
     *
     */
    public static class LoginData extends JsonData<LoginResultDetail> {

    }
}
