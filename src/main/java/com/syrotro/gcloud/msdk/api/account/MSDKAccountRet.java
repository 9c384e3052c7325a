/*
 * Result object for account calls that adds account fields to MSDKRet: uid, token, expiry,
 * registration, password and email-push flags, and verify-code expiry. Constructors either hand
 * JSON to the parent or build a result from a return code and flow ID, optionally with a channel
 * ID and extra JSON. toString prints the fields declared here.
 */
package com.syrotro.gcloud.msdk.api.account;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKAccountRet extends MSDKRet
{
    @JsonProp("uid")
    public String uid;

    /**
     * The JSON key is lowercase channelid while the field is channelID; keep the annotation string
     * as is if the field is renamed.
     */
    @JsonProp("channelid")
    public int channelID;

    @JsonProp("channel")
    public String channel;

    @JsonProp("token")
    public String token;

    @JsonProp("expiretime")
    public String expiretime;

    @JsonProp("seq")
    public String seqID;

    @JsonProp("user_name")
    public String username;

    /**
     * 账号是否注册
     * 0：未注册
     * 1：注册
     */
    @JsonProp("isRegister")
    public int isRegister;

    /**
     * 是否设置密码
     * 0：未设置
     * 1：已设置
     */
    @JsonProp("isSetPassword")
    public int isSetPassword;

    /**
     * 是否开启邮箱推送
     * 0：未开启
     * 1：开启
     */
    @JsonProp("isReceiveEmail")
    public int isReceiveEmail;

    /**
     * 验证码剩余过期时间
     */
    @JsonProp("verifyCodeExpireTime")
    public int verifyCodeExpireTime;

    public MSDKAccountRet()
    {
    }

    public MSDKAccountRet(JSONObject data) throws JSONException
    {
        super(data);
    }

    public MSDKAccountRet(String data) throws JSONException
    {
        super(data);
    }

    /**
     * Passes flowID before retCode to the parent, the reverse of this constructor's own parameter
     * order; the other code-based constructors here do the same.
     */
    public MSDKAccountRet(int retCode, int flowID)
    {
        super(flowID, retCode);
    }

    public MSDKAccountRet(int retCode, int flowID, String error, int thirdRetCode, String thirdMsg)
    {
        super(flowID, retCode, error, thirdRetCode, thirdMsg);
    }

    public MSDKAccountRet(int retCode, int flowID, int channelID)
    {
        super(flowID, retCode);
        this.channelID = channelID;
    }

    public MSDKAccountRet(int retCode, int flowID, int channelID, String extra)
    {
        super(flowID, retCode);
        this.channelID = channelID;
        // extraJson is inherited rather than declared here, and this overload stores the extra
        // string in it.
        this.extraJson = extra;
    }

    @Override
    public String toString() {
        // Only fields declared in this class are printed, so inherited ones such as extraJson do
        // not appear.
        return "MSDKAccountRet{" +
                "channelID='" + channelID + "', " +
                "channel='" + channel + "', " +
                "seqID=" + seqID + ", " +
                "username=" + username + ", " +
                "uid='" + uid + "', " +
                "token='" + token + "', " +
                "expiretime=" + expiretime + ", " +
                "isRegister='" + isRegister + "', " +
                "isSetPassword='" + isSetPassword + "', " +
                "isReceiveEmail='" + isReceiveEmail + "', " +
                "verifyCodeExpireTime='" + verifyCodeExpireTime + "'" +
                "}";
    }
}
