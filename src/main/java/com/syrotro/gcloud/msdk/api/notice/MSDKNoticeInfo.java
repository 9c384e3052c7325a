/*
 * Models one notice as fields that JsonSerializable fills and writes through annotations:
 * @JsonProp names each JSON key and @JsonList names the element class of picUrlList. The String
 * and JSONObject constructors pass their input to the superclass and let its JSONException through
 * to the caller, while textInfo and each picture are classes of the same kind.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeInfo extends JsonSerializable {

    // 通知ID
    @JsonProp("noticeID")
    public int noticeID;
    // 通知类型
    @JsonProp("noticeType")
    public int noticeType;
    // 通知展示分组类型，用于区分哪个分组展示
    @JsonProp("noticeGroup")
    public String noticeGroup;
    // 有效时间
    @JsonProp("beginTime")
    public int beginTime;
    @JsonProp("endTime")
    public int endTime;
    // 更新时间
    @JsonProp("updateTime")
    public int updateTime;
    // 排序
    @JsonProp("order")
    public int order;
    // 内容类型, 0-图片  1-文本  2-网页
    @JsonProp("contentType")
    public int contentType;
    // 语言
    @JsonProp("language")
    public String language;
    // 当contentType值为1时有效
    @JsonProp("textInfo")
    public MSDKNoticeTextInfo textInfo;
    // 当contentType值为2时有效 网页地址
    @JsonProp("webUrl")
    public String webUrl;
    // 透传字段
    @JsonProp("extraJson")
    public String extraJson;
    // 图片列表
    @JsonProp("picUrlList")
    @JsonList("MSDKNoticePictureInfo")
    public ArrayList<MSDKNoticePictureInfo> picUrlList;

    /**
     * Leaves every int at 0 and every String, textInfo and picUrlList at null, so the fields can
     * be filled one by one.
     */
    public MSDKNoticeInfo() {

    }

    public MSDKNoticeInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKNoticeInfo(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, textInfo and each picture in the list print
        // through their own toString, and a null field prints as null.
        return "MSDKNoticeInfo{" +
                "noticeID=" + noticeID +
                ", noticeType=" + noticeType +
                ", noticeGroup='" + noticeGroup + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", updateTime=" + updateTime +
                ", order=" + order +
                ", contentType=" + contentType +
                ", language='" + language + '\'' +
                ", textInfo=" + textInfo +
                ", webUrl='" + webUrl + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", picUrlList=" + picUrlList +
                '}';
    }
}
