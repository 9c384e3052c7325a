package com.syrotro.gcloud.msdk.api.account;

/**
 * Static native bridge to the account module. Every signature must stay identical to its native
 * counterpart, because JNI binds by method name and parameter types. Argument order differs
 * between methods. modify and resetPassword take channel before subChannel. getReceiveEmail,
 * getRegisterStatus, requestVerifyCode and getVerifyCodeStatus take subChannel first.
 * verifyPassword puts channel after password.
 */
public class MSDKAccount {
    /**
     * Every request method in this class returns void, so no result comes back as a return value.
     * This observer is the only hook shown through which native code can report back to Java.
     */
    public native static void setAccountObserver(MSDKAccountObserver observer);

    /**
     * 修改QQ、微信绑定的邮箱
     * @param seqID 临时序列号
     * @param channel channelID字段，取值参考MSDKDefines.h中eEPlatFormID定义
     * @param subChannel channel为微信时，区分是公众号还是小游戏
     * @param openID 用户的openID
     * @param token 用户的token值
     * @param currentEmail 当前需要绑定的邮箱地址
     * @param verifyCode 发往currentEmail的验证码
     */
    public native static void modify(String seqID, int channel, String subChannel, int jumpType, int jumpFlag,
                                      int jumpAction, String openID, String token, int tokenType, String currentEmail,
                                      String verifyCode, String extra, String extraJson);

    /**
     * 重置QQ、微信、苹果账号游戏密码
     * @param seqID 临时序列号
     * @param channel channelID字段，取值参考MSDKDefines.h中eEPlatFormID定义
     * @param subChannel channel为微信时，区分是公众号还是小游戏
     * @param token 登陆校验凭证
     * @param account 渠道账号，QQ账号为openid，微信and苹果为昵称
     * @param password 需要重置的新密码,base64加密
     * @param captchaVal 人机校验返回值
     * @param extra extra字段
     */
    public native static void resetPassword(String seqID, int channel, String subChannel, String token, String account, int type,
                                            int mode, String password, String captchaVal, String extra);

    /**
     * 验证QQ、微信、苹果账号游戏密码
     * @param seqID 临时序列号
     * @param pflat_key 平台秘钥
     * @param password 需要重置的新密码,base64加密
     * @param channel channelID字段，取值参考MSDKDefines.h中eEPlatFormID定义
     * @param extra extra字段
     * @param extraJson extra字段的json字符串
     */
    public native static void verifyPassword(String seqID, String pflat_key, String password, int channel, String subChannel,
                                             String extra, String extraJson);
    /**
     * 获取验证码推送邮箱状态
     * @param seqID 临时序列号
     * @param channel channelID字段，取值参考MSDKDefines.h中eEPlatFormID定义
     * @param subChannel channel为微信时，区分是公众号还是小游戏
     * @param openID 用户的openID
     * @param token 用户的token值
     * @param extra extra字段
     */
    public native static void getReceiveEmail(String seqID, String subChannel, int channel, String openID, String token,
                                                       String extra);

    /**
     * 获取微信注册状态
     * @param seqID 临时序列号
     * @param extra extra字段
     */
    public native static void getRegisterStatus(String seqID, String subChannel, int channel, String openID, String token, String extra);

    /**
     * 请求微信验证码
     * @param seqID 临时序列号
     * @param channel channelID字段，取值参考MSDKDefines.h中eEPlatFormID定义
     * @param action 验证类型，验证类型（1 邮箱，2 模板消息的验证码，3 短信）
     * @param target 目标邮箱
     * @param extra extra字段
     */
    public native static void requestVerifyCode(String seqID, String subChannel, int channel, int action,
                                                         String target, String extra, String extraJson);

    /**
     * 获取验证码填写状态
     * @param seqID 临时序列号
     * @param channel channelID字段，取值参考MSDKDefines.h中eEPlatFormID定义
     * @param openID 用户的openID
     * @param token 用户的token值
     * @param extra extra字段
     */
    public native static void getVerifyCodeStatus(String seqID, String subChannel, int channel, int action, int scene,
                                                           String openID, String token, String extra);
}
