/*
 * Collects the string constants of the login UI: key names such as "type", "account", "password"
 * and "areaCode", fixed result messages for a closed login or bind UI and for switching users, and
 * a pattern for password characters.
 */
package com.syrotro.gcloud.msdk.api.login.ui;

public class MSDKLoginUIConst {
    public static String MSDK_LOGIN_UI_TYPE          = "type";             //登录UI类型 参考 MSDKLoginUIType定义
    public static String MSDK_LOGIN_UI_ACCOUNT_TYPE  = "accountType";      //帐号类型 参考 MSDKUserLoginRet截口中的 platID 说明
    public static String MSDK_LOGIN_UI_LANGUAGE_TYPE = "langType";         //语言选择 参考 MSDKLoginLabelsLang定义
    public static String MSDK_LOGIN_UI_EXTRAJSON     = "extraJson";        //一些额外的配置 由于拓展一些字段
    public static String MSDK_LOGIN_UI_ISNEEDVERIFY  = "isNeedVerify";     //查询账号密码是否需要验证码
    public static String MSDK_LOGIN_UI_VERIFYCODE    = "verifyCode";       //登录验证码 账号密码登录的时候需要传入此参数
    public static String MSDK_LOGIN_UI_ACCOUNT       = "account";          //账号 传参自动填充
    public static String MSDK_LOGIN_UI_PASSWORD      = "password";         //密码 传参自动填充
    public static String MSDK_LOGIN_UI_ACCOUNTEXTRA  = "areaCode";         //账号填充附加 为QQ区号或者手机区号
    public static String MSDK_LOGIN_UI_IS_RECEIVE_EMAIL = "isReceiveEmail";//发邮件登录权限

    /**
     * The message texts are final, whereas the key names above are non-final static fields that
     * can be reassigned at run time.
     */
    public static final String MSDK_LOGIN_UI_CLOSE = "the login ui is closed by user.";
    public static final String MSDK_LOGIN_UI_CLOSE_BY_LIFECYCLE = "the login ui is closed by lifecycle.";
    public static final String MSDK_LOGIN_UI_SWITCH_USER_FAILED = "switch user failed.";
    public static final String MSDK_LOGIN_UI_SWITCH_USER_SUCCESS = "switch user success.";

    public static final String MSDK_BIND_UI_CLOSE = "the bind ui is closed by user.";

    /**
     * Taken as a full match, the pattern accepts only a non-empty string of ASCII letters, digits
     * and the listed symbols; the escaped hyphen is literal, so "ab-c1!" matches while "ab c" or
     * "" does not.
     */
    public static final String MSDK_LOGIN_UI_PASSWORD_REGEX = "[a-zA-Z0-9!@#$%^&*()+=\\-_/?<>,.:;|]+";
}
