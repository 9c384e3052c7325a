/*
 * Models a text notice's title, content and redirect URL as annotated fields that JsonSerializable
 * maps to JSON keys; MSDKNoticeInfo holds it as textInfo.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeTextInfo extends JsonSerializable {
    // 公告标题
    @JsonProp("noticeTitle")
    public String noticeTitle;
    // 公告内容
    @JsonProp("noticeContent")
    public String noticeContent;
    // 公告重定向URL
    @JsonProp("noticeRedirectUrl")
    public String noticeRedirectUrl;

    /**
     * Leaves all three fields null.
     */
    public MSDKNoticeTextInfo() {

    }

    public MSDKNoticeTextInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKNoticeTextInfo(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        // Each field prints in single quotes, so a null field shows as 'null'.
        return "MSDKNoticeTextInfo{" +
                "noticeTitle='" + noticeTitle + '\'' +
                ", noticeContent='" + noticeContent + '\'' +
                ", noticeRedirectUrl='" + noticeRedirectUrl + '\'' +
                '}';
    }
}
