/*
 * Models one notice picture as annotated fields that JsonSerializable maps to JSON keys; the
 * String and JSONObject constructors hand the input to the superclass, and MSDKNoticeInfo names
 * this class in its @JsonList.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticePictureInfo extends JsonSerializable {
    // 图片地址
    @JsonProp("noticePicUrl")
    public String noticePicUrl;
    // 图片哈希值
    @JsonProp("noticePicHashcode")
    public String noticePicHashcode;
    // 图片说明
    @JsonProp("noticePicTitle")
    public String noticePicTitle;
    // 图片大小
    @JsonProp("noticePicSize")
    public String noticePicSize;
    // 屏幕方向
    @JsonProp("screenDir")
    public int screenDir;

    /**
     * Leaves the String fields null and screenDir at 0.
     */
    public MSDKNoticePictureInfo() {

    }

    public MSDKNoticePictureInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKNoticePictureInfo(JSONObject json) throws JSONException {
        super(json);
    }


    @Override
    public String toString() {
        // Size and hash are text fields, so they print quoted like the URL and title, while
        // screenDir prints as a bare number.
        return "MSDKNoticePictureInfo{" +
                "noticePicUrl='" + noticePicUrl + '\'' +
                ", noticePicHashcode='" + noticePicHashcode + '\'' +
                ", noticePicTitle='" + noticePicTitle + '\'' +
                ", noticePicSize='" + noticePicSize + '\'' +
                ", screenDir=" + screenDir +
                '}';
    }
}
