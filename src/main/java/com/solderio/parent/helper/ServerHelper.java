/*
 * Holds server endpoint URLs built on BASE_IP from ServerBaseHelper, along with shared network
 * constants; it has no methods.
 */
package com.solderio.parent.helper;

import com.solderio.common.helper.ServerBaseHelper;

public class ServerHelper  extends ServerBaseHelper {
    // 登录
    public static final String ACTION_LOGIN = BASE_IP + "/user/login.json";
    // 注册
    public static final String ACTION_REGISTER = BASE_IP + "/user/register.json";
    /**
     * Upload endpoint on the same /user path as login and registration.
     */
    public static final String ACTION_UPLOAD = BASE_IP + "/user/upload.json";
    // 验证码
    public static final String ACTION_VALIDATE_CODE = BASE_IP + "/user/getCheckCode.json";

    public static final String ACTION_QUERY_TEACHERINFO_BY_ID = BASE_IP + "/user/getTeacherProfile.json";

    /**
     * 获取孩子的所有照片
     */
    public static final String ACTION_ALBUM_QUERY_ALBUM_BY_TOKEN = BASE_IP + "/album/queryAlbumByToken.json";
    //获取客户资料
    public static final String ACTION_GET_CUSTOMER_PROFILE = BASE_IP + "/user/getCustomerProfile.json";
    //修改用户信息
    public static final String ACTION_UPDATE_CUSTOMER = BASE_IP + "/user/updateCustomer.json";

    //客户获得所有学校
    public static final String ACTION_QUERY_ALL_SCHOOL = BASE_IP + "/school/queryAllSchool.json";

    //通知我
    public static final String ACTION_QUERY_NOTICE_ME = BASE_IP + "/user/queryNoticeMe.json";

    public static final String NO_CONN = "FAIL";

    public static final String EXCEPTION = "exception";


    /**
     * Timeouts are in milliseconds: 30 * 1000 gives 30000 ms, or 30 seconds, for both the
     * connection and the data wait.
     */
    public static final int REQUEST_TIMEOUT = 30 * 1000; // 设置请求超时30秒钟
    public static final int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟

    public static final int FLAG_UPDATE_CLIENT  = 21;


    /**
     * Unlike the other endpoints, this URL has no .json suffix.
     */
    public static final String ACTION_CHECK_CLIENT_VER = BASE_IP + "/clientver";
}
