/*
 * Carries the result of a notice request: reqID plus a list of MSDKNoticeInfo named through
 * @JsonList, with the String and JSONObject constructors passing their input on to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告数据返回类
 */
public class MSDKNoticeRet extends MSDKRet {
    // 请求ID

    @JsonProp("reqID")
    public String reqID;
    // 公告数据列表
    @JsonProp("noticeInfoList")
    @JsonList("MSDKNoticeInfo")
    public ArrayList<MSDKNoticeInfo> noticeInfoList;

    public MSDKNoticeRet() {

    }

    // 参数未使用
    public MSDKNoticeRet(int i) {

    }

    public MSDKNoticeRet(String json) throws JSONException {
        super(json);
    }

    public MSDKNoticeRet(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        // Prints only reqID and the notice list; fields inherited from MSDKRet do not appear, and
        // reqID is not quoted although it is a String.
        return "MSDKNoticeRet{" +
                "reqID=" + reqID +
                ", noticeInfoList=" + noticeInfoList +
                '}';
    }
}
