/*
 * Gson model of a user's full profile, received as data of UserDetailData and Serializable so it
 * can also pass through Java serialization. Every instance field is a String and carries @Expose,
 * so numbers such as height and weight and flags such as isValid and viewPhonePermissions arrive
 * as text. With isValid, compare against "1" or "0" as strings rather than ints; an absent key
 * leaves the field null, not "0".
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 用户基本信息
 *
 */
public class UserDetail implements Serializable {

    /**
     * Fixed explicitly so the stream version id does not shift when fields are added or removed;
     * changing it makes previously serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /** 用户id */
    @Expose
    public String stuId;

    /** 密码 */
    @Expose
    public String password;

    /** 用户名 */
    @Expose
    public String userName;

    /** 姓名 */
    @Expose
    public String name;

    /** 昵称 */
    @Expose
    public String nickName;

    /** 电话号码 */
    @Expose
    public String phone;

    /** 性别 */
    @Expose
    public String sex;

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

    /** 创建时间 */
    @Expose
    public String createDate;

    /** 更新时间 */
    @Expose
    public String updateDate;

    /** 1=有效 0=无效 */
    @Expose
    public String isValid;

    /** 学号 */
    @Expose
    public String stuNo;

    /** 全名 */
    @Expose
    public String fullName;

    /** 入学年份 */
    @Expose
    public String enterYear;

    /** 身份证号 */
    @Expose
    public String idCard;

    /** 学校名称 */
    @Expose
    public String schoolName;

    /** 院系名称 */
    @Expose
    public String facultiesName;

    /** 专业名称 */
    @Expose
    public String majorsName;

    /** 班级名称 */
    @Expose
    public String className;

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

    /** 学生班主任名字 */
    @Expose
    public String teacherName;

    /** 学生班主任电话 */
    @Expose
    public String teacherPhone;

    /** 床位号 */
    @Expose
    public String bedNum;



    /** 是否允许同学和老师查看电话 */
    @Expose
    public String viewPhonePermissions;


    /**
     * 接口返回数据
     *
     */
    public static class UserDetailData extends JsonData<UserDetail> {

    }
}
