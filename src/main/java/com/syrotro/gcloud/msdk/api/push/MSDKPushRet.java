/*
 * Carries a push result. It extends MSDKRet with a click type and a notification JSON string, both
 * bound by @JsonProp. Its constructors either set the return codes directly or hand JSON parsing
 * to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送模块返回值
 */
public class MSDKPushRet extends MSDKRet
{
    /**
     * 点击类型
     * 0：通知栏消息；1：本地推送（外部打开）；2：本地推送（内部打开）
     * 2：黄金客户端推送（内部打开）；3：信鸽消息
     */
    @JsonProp("type")
    public int type;
    /**
     * 通知详情，json形式
     */
    @JsonProp("notification")
    public String notification;

    /**
     * Leaves type at 0 and notification null.
     */
    public MSDKPushRet(){}
    public MSDKPushRet(int retCode)
    {
        super(retCode);
    }
    /**
     * Assigns retCode and thirdCode directly after the implicit no-argument super call, instead of
     * passing them to a superclass constructor.
     */
    public MSDKPushRet(int status,int thirdCode)
    {
        this.retCode=status;
        this.thirdCode=thirdCode;
    }

    /**
     * MSDKRet does the parsing; a JSONException reaches the caller.
     */
    public MSDKPushRet(JSONObject json) throws JSONException
    {
        super(json);
    }

    public MSDKPushRet(java.lang.String json) throws JSONException
    {
        super(json);
    }
    /**
     * Includes the inherited result fields as well as type and notification, so one log line shows
     * the whole result.
     */
    @Override public java.lang.String toString() {
        return "MSDKPushRet{" +
                "type=" + type +
                ", retCode=" + retCode +
                ", notification='" + notification + '\'' +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
