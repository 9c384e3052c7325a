/*
 * Holds the settings for one local notification as public fields, each bound to a JSON key by
 * @JsonProp. Instances are either built empty and filled by hand, or filled from a JSONObject or
 * JSON string by the JsonSerializable superclass constructors. MSDKPluginPush.addLocalNotification
 * builds one from a JSON string and hands it to a platform PushInterface. An empty instance leaves
 * every int at 0, builderID at 0L and every String at null.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLocalNotification extends JsonSerializable
{
    //必选 类型,0:普通（限制），1:进阶（内容支持自定义）
    @JsonProp("type")
    public int type;
    //必选 操作类型，0:打开应用，1:打开activity，2:打开浏览器，3:只支持通知（包括IOS），4.应用宝，5:应用宝精确更新
    @JsonProp("actionType")
    public int actionType;
    //可选 icon类型,0:资源ID，1：本地图片地址，2:网络图片地址
    @JsonProp("iconType")
    public int iconType;
    //可选 闪光
    @JsonProp("lights")
    public int lights;
    //可选 开启声音,0:默认，1:开启声音
    @JsonProp("ring")
    public int ring;
    //可选 开启震动,0:默认，1:开启震动
    @JsonProp("vibrate")
    public int vibrate;
    //可选 通知样式,1:样式1，2：样式2，3:样式3
    @JsonProp("styleID")
    public int styleID;
    //可选 通知样式
    @JsonProp("builderID")
    public long builderID;
    /**
     * Unlike most fields here, title has no required/optional note; content is the field marked
     * required.
     */
    @JsonProp("title")
    public String title;
    //可选 url
    @JsonProp("url")
    public String url;
    //可选 主要活动
    @JsonProp("activity")
    public String activity;
    //可选 包下载地址
    @JsonProp("packageDownloadUrl")
    public String packageDownloadUrl;
    //可选 包名
    @JsonProp("packageName")
    public String packageName;
    //必选 内容
    @JsonProp("content")
    public String content;
    //可选 自定义内容
    @JsonProp("customContent")
    public String customContent;
    //可选 小图标
    @JsonProp("iconRes")
    public String iconRes;
    //可选 通信日期
    @JsonProp("date")
    public String date;
    //可选 通信时间
    @JsonProp("hour")
    public String hour;
    //可选 Intent
    @JsonProp("intent")
    public String intent;
    //可选 通信分钟
    @JsonProp("min")
    public String min;

    /**
     * ringRaw, smallIcon, category and importance carry no note; only the JSON key binding is
     * shown.
     */
    @JsonProp("ringRaw")
    public String ringRaw;
    @JsonProp("smallIcon")
    public String smallIcon;

    @JsonProp("category")
    public String category;
    @JsonProp("importance")
    public int importance;

    /**
     * Leaves every field at its Java default, for callers that set the fields directly.
     */
    public MSDKLocalNotification(){}
    /**
     * The superclass constructor does the parsing; a JSONException from it reaches the caller and
     * no object is produced.
     */
    public MSDKLocalNotification(JSONObject json) throws JSONException
    {
        super(json);
    }
    /**
     * String form of the constructor above; MSDKPluginPush uses this one, so malformed JSON fails
     * there before any plugin is reached.
     */
    public MSDKLocalNotification(java.lang.String json) throws JSONException {
        super(json);
    }

    @Override
    public java.lang.String toString() {
        // Lists every field declared in this class, though not in declaration order; unset strings
        // print as 'null', e.g. url='null'.
        return "MSDKLocalNotification{" +
                "type=" + type +
                ", actionType=" + actionType +
                ", iconType=" + iconType +
                ", lights=" + lights +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", styleID=" + styleID +
                ", builderID=" + builderID +
                ", content='" + content + '\'' +
                ", customContent='" + customContent + '\'' +
                ", activity='" + activity + '\'' +
                ", packageDownloadUrl='" + packageDownloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconRes='" + iconRes + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", intent='" + intent + '\'' +
                ", min='" + min + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", ringRaw='" + ringRaw + '\'' +
                ", smallIcon='" + smallIcon + '\'' +
                ", category='" + category + '\'' +
                ", importance='" + importance + '\'' +
                '}';
    }
}
