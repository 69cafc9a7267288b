package com.belnemex.hnzyydx.common.http.data;

/**
 *
 * 接口返回结果码
 */
public class RequestResult {

    /** 1.成功 */
    public static final int RESULT_OK = 1;

    /** 0.系统异常 */
    public static final int RESULT_SYSTEM_ERROR = 0;

    /** 2.请求参数错误 */
    public static final int RESULT_PARAMS_ERROR = 2;

    /** 4失败,数据为空 */
    public static final int RESULT_DATA_NULL = 4;

    /** 5.新密码验证失败 */
    public static final int RESULT_PROVING_FAILED = 5;

    /** 99.用户名/密码不能为空，或用户名不存在 */
    public static final int RESULT_ILLEGAL_KEYWORD = 99;

    /** 101.密码错误 */
    public static final int RESULT_PASSWORD_ERROR = 101;

    /** 103.用户不存在 */
    public static final int RESULT_INVALID = 103;

    /** 112.不存在 */
    public static final int RESULT_NOT_EXIST = 112;

    /** 113.登录失败 */
    public static final int RESULT_LOGIN_FAILED = 113;

}
